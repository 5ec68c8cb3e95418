package com.ixriro.base.base

/** Marks the activity that hosts the home fragments. */
interface IMainActivity
