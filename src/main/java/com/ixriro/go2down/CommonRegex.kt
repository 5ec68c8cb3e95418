/*
 * Holds one link pattern: scheme and subdomain optional, path without whitespace.
 */
package com.ixriro.go2down

object CommonRegex {
    /** Any YouTube link: a video, a short link, a playlist, a mix or a channel. */
    const val YOUTUBE_ALL_REGEX = "^(https?://)?((www|m|music)\\.)?(youtube\\.com|youtu\\.be)/\\S*$"
}
