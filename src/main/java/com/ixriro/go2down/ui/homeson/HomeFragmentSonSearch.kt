/*
 * Runs a search screen: a search box that opens by itself, a chip offering a copied web link, and
 * chips of past queries filtered by what is typed. A query submitted by the keyboard action, a
 * history chip, a "url" argument or closing the box goes through initSearch. initSearch clears old
 * results, logs the query and stores it unless incognito is on. It then either asks the view model
 * to parse a YouTube playlist, channel page or mix, or opens the result page and starts parsing
 * the query. Playlist and mix answers come back through view model LiveData, which closes the
 * loading dialog and opens the item picker; navigation replaces the activity's frame_layout and
 * pushes to the back stack, or relaunches the main activity when that container is missing.
 */
package com.ixriro.go2down.ui.homeson

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import com.ixriro.base.base.IMainActivity
import com.ixriro.go2down.CommonRegex
import com.ixriro.go2down.R
import com.ixriro.go2down.RealMainActivity
import com.ixriro.go2down.database.viewmodel.CommonServiceViewModel
import com.ixriro.go2down.database.viewmodel.DownloadViewModel
import com.ixriro.go2down.database.viewmodel.ResultViewModel
import com.ixriro.go2down.database.models.ResultItem
import com.ixriro.go2down.ui.dialog.LoadingDialog
import com.ixriro.go2down.ui.downloaddialog.SelectPlaylistItemsDialog
import com.ixriro.go2down.ui.search.SearchView
import com.ixriro.go2down.util.CommonUtil
import com.ixriro.go2down.util.FirebaseUtils
import com.ixriro.go2down.util.InfoUtil
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nex3z.flowlayout.FlowLayout
import com.blankj.utilcode.util.ToastUtils

import java.util.ArrayList
import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeFragmentSonSearch : Fragment() {

    /**
     * Both view models are scoped to this fragment in onViewCreated, and showLoadingDialog hands
     * the same instances to the loading dialog so it sees the same state.
     */
    lateinit var resultViewModel: ResultViewModel
    /**
     * Set from context in onViewCreated and used to inflate every chip; it is null before that.
     */
    var fragmentContext: Context? = null
    lateinit var commonServiceViewModel: CommonServiceViewModel

    private var fragmentView: View? = null

    private var sharedPreferences: SharedPreferences? = null
    private var searchHistoryLinearLayout: FlowLayout? = null
    private var searchSuggestionsLinearLayout: LinearLayout? = null
    private var clSearchHistory: ConstraintLayout? = null
    private var dtvClearHistory:TextView? = null
    private var searchView: SearchView? = null
    /**
     * Holds the single copied-link chip built in onResume; the container is emptied before each
     * new chip is attached.
     */
    private var linkYouCopied: ConstraintLayout? = null
    private var mainActivity: IMainActivity? = null
    /**
     * Only accepted keyboard actions update it, so a run of quick presses is measured against the
     * first one, in milliseconds.
     */
    private var lastActionTime: Long = 0 // 添加用于记录最后一次时间戳的变量
    /**
     * Starts at 0 and becomes 1 when this fragment navigates away; onCreate resets it, but a view
     * rebuilt from the back stack keeps 1.
     */
    private var type: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.fragment_home_son_search, container, false)
        // A plain cast: a null activity gives null, but an activity that is not an IMainActivity
        // throws here.
        mainActivity = activity as IMainActivity?

        InfoUtil(requireContext())
        return fragmentView

    }

    override fun onResume() {
        super.onResume()

        // onViewCreated runs before onResume, so searchView is set here; this refresh filters by
        // the box's current text, not an empty filter.
        if(searchView?.currentTransitionState == SearchView.TransitionState.SHOWN && type == 2){
            updateSearchViewItems(searchView?.editText?.text)
        }

        // The copied text becomes a chip only when it matches the web URL pattern and differs,
        // case-sensitively, from the last link the chip was used for. Any failure, such as a null
        // primaryClip on an empty clipboard, yields null and no chip.
        val clipboardContent:String? = try{
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val rawText = clipboard.primaryClip!!.getItemAt(0).text.toString()
            if(!sharedPreferences?.getString("pre_clipboard_content_in_search", "").equals(rawText, false)
                && Patterns.WEB_URL.matcher(rawText).matches()) {
                rawText
            }else{
                null
            }
        }catch (e:Throwable){
            null
        }


        if (clipboardContent != null)
        {
            //添加TextView表示复制的链接 可以点击直接搜索

            val drawableResId: Int? = R.drawable.baseline_translate_24
            val flowLayout: ConstraintLayout? = linkYouCopied

            // Inflated without a parent, so the item's root layout parameters are ignored until
            // addView attaches it.
            val itemView: View =
                LayoutInflater.from(this.fragmentContext).inflate(R.layout.history_item, null)
            val textView: TextView = itemView.findViewById(R.id.suggestion_text)
            try {
                // drawableResId is a fixed resource here; if loading the drawable fails, the error
                // is swallowed and the chip shows text only.
                if(drawableResId != null)
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(requireContext(), drawableResId), null, null, null)
            }catch (e:Throwable){}
            textView.text = clipboardContent
            // Posted to the main looper, so the chip is attached after onResume returns. It replaces
            // the chip of an earlier resume.
            Handler(Looper.getMainLooper()).post {
                flowLayout?.removeAllViews()
                flowLayout?.addView(itemView)
            }

            textView.setOnClickListener {
                // goNextFragment puts the cursor at the end of the link, so the box must hold it.
                searchView?.setText(clipboardContent)
                goNextFragment(clipboardContent)
                // Saving the link makes the next onResume skip it as long as the clipboard still
                // holds the same text.
                sharedPreferences?.edit()
                    ?.putString("pre_clipboard_content_in_search", clipboardContent)
                    ?.apply()

                if(type == 2){
                    val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.clearPrimaryClip()
                }

            }

            // Visibility changes at once, while the chip itself is attached later by the posted
            // task.
            flowLayout!!.visibility = View.VISIBLE

        }

        // A link passed as the "url" argument is searched once, then removed so a later resume
        // does not search it again. Failures, such as searchView still being null, are swallowed.
        if (arguments?.getString("url") != null) {
            val initUrl = requireArguments().getString("url")
            if(initUrl != null){
                try{
                    searchView?.setText(initUrl)
                    initSearch(searchView!!)
                }catch (e:Throwable){

                }
            }
            arguments?.remove("url")
        }

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        FirebaseUtils.loginFragmentEvent("HomeFragmentSonSearch")

        this.fragmentContext = context
        val mInflater = LayoutInflater.from(context)
        val mainHandler = Handler(Looper.getMainLooper())
        val resultList: ArrayList<String> = ArrayList()

        // ViewModelProvider(this) ties both view models to this fragment, so they survive view
        // rebuilds from the back stack but not the fragment itself.
        commonServiceViewModel =  ViewModelProvider(this)[CommonServiceViewModel::class.java]

        resultViewModel = ViewModelProvider(this)[ResultViewModel::class.java]

        // Playlist and channel answers arrive here. The loading dialog is closed first, whatever
        // the result.
        resultViewModel.parsePlayListSuccess.observe(viewLifecycleOwner) {
            // 如果 Loading弹窗还存在，则关闭
            try {
                // 根据 tag 查找对应的 fragment
                val fragment =
                    childFragmentManager.findFragmentByTag("Loading")
                (fragment as LoadingDialog?)?.dismiss()
            } catch (e: Exception) {
                e.message
            }
            try {
                // The list is handled only while this flag is true, and the flag is then cleared.
                // A last value that LiveData replays to a rebuilt view is therefore ignored once
                // the flag is false.
                if (resultViewModel.nwePlaylistOrMixSearch.value == true) {
                    if (it.isNullOrEmpty().not()) {
                        goPlayListItemsFragment(it)
                    } else {
                        ToastUtils.showShort(R.string.no_results)
                    }
                    // postValue applies the reset later on the main thread, not at once.
                    resultViewModel.nwePlaylistOrMixSearch.postValue(false)
                }


            }catch (e:Exception){
                ToastUtils.showShort(R.string.text_no_results_found_check_the_network_and_try_again)
            }

        }



        // Same handling as parsePlayListSuccess, for the mix answers started by the whole-playlist
        // choice in initSearch's mix dialog.
        resultViewModel.parseMixSuccess.observe(viewLifecycleOwner){

            // 如果 Loading弹窗还存在，则关闭
            try {
                // 根据 tag 查找对应的 fragment
                val fragment =
                    childFragmentManager.findFragmentByTag("Loading")
                (fragment as LoadingDialog?)?.dismiss()
            } catch (e: Exception) {
                e.message
            }

            try {
                if (resultViewModel.nwePlaylistOrMixSearch.value == true) {
                    if (it.isNullOrEmpty().not()) {
                        goPlayListItemsFragment(it)
                    } else {
                        ToastUtils.showShort(R.string.no_results)
                    }
                    resultViewModel.nwePlaylistOrMixSearch.postValue(false)
                }


            }catch (e:Exception){
                ToastUtils.showShort(R.string.text_no_results_found_check_the_network_and_try_again)
            }

        }




        // 创建一个新的列表
        val searchSuggestionsList:ArrayList<String> = ArrayList()
        val searchHistoryList:ArrayList<String> = ArrayList()

        // Default shared preferences hold the incognito switch and the last used clipboard link.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())

        searchView = view.findViewById(R.id.search_view)
        linkYouCopied = view.findViewById(R.id.link_you_copied)

        // 如果searchView还没显示 直接展开
        if (searchView != null && searchView!!.currentTransitionState != SearchView.TransitionState.SHOWN && searchView!!.currentTransitionState != SearchView.TransitionState.SHOWING
        ) {
            // Opens the box without waiting for a tap. When the window does not resize for the
            // keyboard, the keyboard is requested 150 ms later. The content is made invisible,
            // then shown through the animation helper after the next layout pass.
            val animationHelper = searchView!!.searchViewAnimationHelper
            val rootView = animationHelper.searchView
            if (rootView.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
                rootView.postDelayed(Runnable {
                    val imm = rootView.context
                        .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(rootView, 0)
                }, 150L
                )
            }
            val contentContainer = animationHelper.contentContainer
            contentContainer.visibility = View.INVISIBLE
            contentContainer.post {
                animationHelper.show(contentContainer)

            }

        }

        val searchSuggestionsScrollView:ScrollView = view.findViewById(R.id.search_suggestions_scroll_view)
        searchSuggestionsLinearLayout = view.findViewById(R.id.search_suggestions_linear_layout)

        val searchHistoryScrollView:ScrollView = view.findViewById(R.id.search_history_scroll_view)
        searchHistoryLinearLayout= view.findViewById(R.id.search_history_flow_layout)

        dtvClearHistory = view.findViewById(R.id.dtv_clear_history)
        clSearchHistory = view.findViewById(R.id.cl_search_history)

        // onCreate is not called again when the view is rebuilt from the back stack, and
        // navigation sets type to 1, so this listener is added only on the first view of each
        // instance. It refreshes with the typed text, while the listener added below refreshes
        // with an empty filter.
        if(type == 0){
            searchView!!.transitionListeners.add(SearchView.TransitionListener { searchView, previousState, newState ->
                if (newState == SearchView.TransitionState.SHOWING){

                    //更新建议和记录
                    updateSearchViewItems(searchView!!.editText.text)

                } else if (newState == SearchView.TransitionState.HIDING){

                } else if (newState == SearchView.TransitionState.HIDDEN){


                } else if (newState == SearchView.TransitionState.SHOWN){

                }
            })
        }


        searchView!!.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
            }
        })

        // Any editor action triggers this, and returning true consumes it. Example: actions at
        // 1000, 1300 and 1600 ms. The first runs and records 1000, the second is dropped (300 ms),
        // and the third runs (600 ms).
        searchView!!.editText.setOnEditorActionListener(OnEditorActionListener { _, _, _ ->
            // 记录当前时间
            val currentTime = System.currentTimeMillis()
            // 如果时间间隔小于 500毫秒，则返回，防止重复点击
            if (currentTime - lastActionTime > 500) {

                lastActionTime = currentTime

                initSearch(searchView!!)

            }
            true
        })

        searchView?.transitionListeners?.add(SearchView.TransitionListener { searchView: SearchView?, previousState: SearchView.TransitionState?, newState: SearchView.TransitionState? ->
            when (newState) {
                SearchView.TransitionState.SHOWING -> {
                    // The empty filter matches every stored query, so the whole history is shown
                    // on open.
                    updateSearchViewItems(Editable.Factory.getInstance().newEditable(""))
                    // Moves the cursor after any text already in the box, such as a link set
                    // before opening.
                    if (searchView!!.text.isNullOrEmpty().not()){
                        searchView.editText.setSelection(searchView.editText.length())
                    }
                }

                SearchView.TransitionState.HIDING -> {
                    //存储搜索记录
                    if(sharedPreferences!!.getBoolean("incognito",false).not()){
                        // Closing the box stores whatever is typed unless incognito is on;
                        // sharedPreferences!! relies on onViewCreated having set it.
                        resultViewModel.addSearchQueryToHistory(searchView!!.editText.text.toString())
                    }
                }

                // Closing with text opens the result page for that text; closing an empty box
                // stays on this screen.
                SearchView.TransitionState.HIDDEN ->
                    if (searchView!!.editText.text.toString() == "") {
                        //不要跳转
                    } else {

                        goNextFragment(searchView.editText.text.toString())

                    }

                SearchView.TransitionState.SHOWN -> {}
                else -> {}
            }
        })


    }

    /**
     * Opens the playlist item picker in the activity's frame_layout with the parsed items and the
     * video download type, and puts the step on the back stack so back returns here. Without that
     * container, or on any exception, it relaunches RealMainActivity in a new, cleared task
     * instead.
     */
    private fun goPlayListItemsFragment(list: ArrayList<ResultItem>) {
        try {
            if(requireActivity().findViewById<View?>(R.id.frame_layout) != null){
                // Records that this fragment has navigated away; onViewCreated checks this when
                // the view is rebuilt.
                type = 1

                val newFragment: Fragment = SelectPlaylistItemsDialog()
                val bundle = Bundle()
                bundle.putParcelableArrayList("results", list)
                bundle.putSerializable("type", DownloadViewModel.Type.video)
                newFragment.arguments = bundle

                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                // 替换当前的fragment为另一个fragment
                transaction.replace(R.id.frame_layout, newFragment)
                transaction.addToBackStack(null) // 将替换事务添加到返回栈
                transaction.commit()
                (requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    searchView?.windowToken,
                    0
                )
            }else {
                //跳转到首页
                val intent = Intent(requireContext(), RealMainActivity::class.java)
                // NEW_TASK with CLEAR_TASK drops every activity of the task before
                // RealMainActivity starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
        }catch (e:Exception){
            //跳转到首页
            val intent = Intent(requireContext(), RealMainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }
    }

    /**
     * Opens HomeFragmentSonResult with the text under "url", using the same container, back stack
     * and fallbacks as goPlayListItemsFragment.
     */
    private fun goNextFragment(url: String) {


        try {
            if(requireActivity().findViewById<View?>(R.id.frame_layout) != null){
                type = 1

                // setSelection throws when url is longer than the box's text, which lands in the
                // catch and relaunches RealMainActivity. Example: a box holding "  cats " (7
                // chars) with url "cats" puts the cursor at 4.
                val cursorPosition = url.length
                searchView?.editText?.setSelection(cursorPosition)
                val newFragment: Fragment = HomeFragmentSonResult()
                val bundle = Bundle()
                bundle.putString("url", url)
                newFragment.arguments = bundle

                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                // 替换当前的fragment为另一个fragment
                transaction.replace(R.id.frame_layout, newFragment)
                transaction.addToBackStack(null) // 将替换事务添加到返回栈
                transaction.commit()
                (requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    searchView?.windowToken,
                    0
                )

            }else {
                //跳转到首页
                val intent = Intent(requireContext(), RealMainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
        }catch (e:Exception){
            //跳转到首页
            val intent = Intent(requireContext(), RealMainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }



    }

    // 搜索建议和记录更新函数
    @SuppressLint("ResourceType")
    fun updateSearchViewItems(s:Editable?): Job {

        // Runs on the main thread and returns the Job. Both containers are hidden first. The history
        // clear is posted once the queries are read, right before addHistoryItem posts its addView
        // calls, so when two refreshes overlap the later one's chips replace the earlier one's.
        return lifecycleScope.launch(Dispatchers.Main)  {
            // 关闭历史记录模块可见性
            searchSuggestionsLinearLayout!!.visibility = View.GONE
            // The suggestions list is only emptied and hidden here; nothing in this method fills
            // it again.
            searchHistoryLinearLayout!!.visibility = View.GONE
            searchSuggestionsLinearLayout!!.post { searchSuggestionsLinearLayout!!.removeAllViews() }
            // The clear button's listener is set again on each refresh. Confirming deletes every
            // stored query and empties the chips.
            dtvClearHistory?.setOnClickListener {
                //询问弹窗
                CommonUtil.buildDeleteSearchRecordDialog (requireContext()) {
                    //删除全部搜索记录
                    resultViewModel.deleteAllSearchQuery()

                    searchHistoryLinearLayout!!.post{searchHistoryLinearLayout!!.removeAllViews()}
                    searchHistoryLinearLayout!!.visibility = View.GONE
                }

            }

            try {


                //仅根据字母水平匹配
                val filteredQueries =
                 withContext(Dispatchers.IO) {
                     // The filter is a case-sensitive substring test: "cat" matches "my cat" but
                     // not "Cat", and an empty s matches all. A null s throws, the catch below
                     // swallows it, and history stays hidden.
                     resultViewModel.getSearchHistory().map { it.query }.filter { it.contains(s!!) }
                 }
                searchHistoryLinearLayout!!.post { searchHistoryLinearLayout!!.removeAllViews() }


                for (hisStr in filteredQueries) {
                    addHistoryItem(hisStr)
                }

                // Visibility is set at once, before the posted chip additions run.
                if(filteredQueries.isEmpty()){
                    searchHistoryLinearLayout!!.visibility = View.GONE
                }else{
                    searchHistoryLinearLayout!!.visibility = View.VISIBLE
                }

            } catch (e: Throwable) { }




        }

    }

    /**
     * Builds one history chip and posts its addView; the default index -1 appends at the end.
     * drawableResId, when given, is a resource id drawn on the left.
     */
    private fun addHistoryItem(query: String, drawableResId: Int? = null, index: Int = -1) {
        //添加TextView表示建议的关键字 可以点击自动填写到搜索栏

        val itemView: View = LayoutInflater.from(this.fragmentContext).inflate(R.layout.flow_layout_item, null)
        val textView: TextView = itemView.findViewById(R.id.suggestion_text)
        try {
            if(drawableResId != null)
                textView.setCompoundDrawablesWithIntrinsicBounds(drawableResId,0,0,0)
        }catch (e:Throwable){}
        textView.text = query
        Handler(Looper.getMainLooper()).post {
            searchHistoryLinearLayout!!.addView(itemView, index)
        }

        // Tapping a chip runs the search right away instead of only filling the box.
        textView.setOnClickListener {
            searchView!!.setText(query)
            initSearch(searchView!!)
        }

        textView.setOnLongClickListener {
            //询问弹窗
            CommonUtil.buildSelectSearchRecordOptionsDialog(requireContext(),query) {
                // Option 0 asks before deleting every stored query. Option 1 removes only this
                // chip from the layout and leaves stored history as it is. Option 2 does nothing.
                if(it == 0){
                    //询问弹窗
                    CommonUtil.buildDeleteSearchRecordDialog (requireContext()) {
                                //删除全部搜索记录
                                resultViewModel.deleteAllSearchQuery()

                            searchHistoryLinearLayout!!.post{searchHistoryLinearLayout!!.removeAllViews()}
                            searchHistoryLinearLayout!!.visibility = View.GONE

                    }


                }else if(it == 1){
                            searchHistoryLinearLayout!!.removeView(itemView)

                }else if(it == 2){

                }
            }
            true
        }

        // Each chip replaces the container's listener. After a refresh, a tap on the container
        // fills the box with the last query added and puts the cursor at its end.
        clSearchHistory?.setOnClickListener {
            searchView!!.editText.setText(query)
            searchView!!.editText.setSelection(searchView!!.editText.length())
        }
    }

    /**
     * Searches the trimmed text of the box, and blank input returns before anything is cleared.
     * Otherwise old results are deleted, running queries are cancelled, and the query is logged
     * and stored before being routed by its content.
     */
    private fun initSearch(searchView:SearchView) {


        val query = searchView.editText.text?.trim().toString()
        if (query.isEmpty()){ return }

        if (query != "") {
            //每次执行搜索前都先清除上一次的结果
            resultViewModel.deleteAll()

            //停止上一次的搜索
            resultViewModel.cancelQueries()

            //上传firebase搜索条件
            try {
                // Analytics failures are swallowed so the search still goes on.
                val bundle = Bundle()
                bundle.putString("user_flag", FirebaseUtils.getUserDeviceFlag())
                bundle.putString("action_time", FirebaseUtils.getCurrentTime())
                bundle.putString("search_condition", query)
                FirebaseUtils.filebaseAnalytics.logEvent("go2down_search", bundle)
            } catch (e: Exception) { }

            //如果不是隐私模式则保存搜索记录
            if(sharedPreferences!!.getBoolean("incognito",false).not()) {
                resultViewModel.addSearchQueryToHistory(query)
            }

        }



        val YOUTUBE_ALL_REGEX = CommonRegex.YOUTUBE_ALL_REGEX
        // Each route below needs this pattern to find a scheme-like prefix ending in "://"
        // somewhere in the query. Bare text such as "youtube.com/@name" with no scheme is
        // therefore searched as plain text.
        val urlPattern = Pattern.compile("[a-zA-z]+://[^\\s]*")

        // With a scheme present, "youtube." plus "playlist?list=" marks a playlist, "watch?v="
        // plus "&list=RD" marks a mix, and "youtube.com/@" marks a channel page.
        val newPlaylistYoutubeUrl: Boolean = urlPattern.matcher(query).find() &&
                ((query.contains("youtube.") || query.contains("youtu.be."))
                        && (query.contains("playlist?list="))
                        )


        val mixPlaylistYoutubeUrl: Boolean = urlPattern.matcher(query).find() &&
                ((query.contains("youtube.") || query.contains("youtu.be."))
                        && (query.contains("watch?v=") && query.contains("&list=RD"))
                        )

        //新增访问当前用户首页的逻辑
        val youtubeUserUrl: Boolean = urlPattern.matcher(query).find() &&
                (query.contains("youtube.com/@") || query.contains("youtu.be/@")
                        )

        // Playlists and channel pages share the playlist parser, and the answer returns through
        // parsePlayListSuccess. This branch is checked first, so a query passing both playlist and
        // mix tests goes here.
        if(newPlaylistYoutubeUrl || youtubeUserUrl){

            resultViewModel.parsePlayList(query)
            // 将光标移到末尾
            val cursorPosition = query.length
            searchView.editText.setSelection(cursorPosition)

            // 显示弹窗 提示用户耐心等等
            showLoadingDialog()


        }else if(mixPlaylistYoutubeUrl){

            // Asks whether to search just the video, which opens the result page, or the whole
            // mix, which starts parseMix and waits under the loading dialog.
            MaterialAlertDialogBuilder(requireContext()).apply {
                //设置标题
                setTitle(R.string.detect_mix_playlist_title)

                //设置内容
                setMessage(R.string.detect_mix_playlist_content)

                // 设置negative选项按钮的点击事件(按钮文本，点击事件参数(dialog, which))
                setNegativeButton(R.string.text_current_video) { _, _ ->
                    // 处理取消按钮的逻辑
                    goNextFragment(query)
                    // 将光标移到末尾
                    val cursorPosition = query.length
                    searchView.editText.setSelection(cursorPosition)

                }
                // 设置positive选项按钮的点击事件(按钮文本，点击事件参数(dialog, which))
                setPositiveButton(R.string.text_entire_playlist) { _, _ ->
                    // 处理确定按钮的逻辑
                    resultViewModel.parseMix(query)

                    // 将光标移到末尾
                    val cursorPosition = query.length
                    searchView.editText.setSelection(cursorPosition)

                    // 显示弹窗 提示用户耐心等等
                    showLoadingDialog()
                }

            }.show()
        }else{

            // Plain text and other links open the result page first; parsing then starts on the IO
            // dispatcher within lifecycleScope.
            goNextFragment(query)

            lifecycleScope.launch(Dispatchers.IO) {

                resultViewModel.parseQueries(mutableListOf(query))

            }
        }



    }





    /**
     * Any existing "Loading" dialog is removed first, so only one stays tagged. The dialog gets
     * this fragment's view model instances, so it shares their state. It is added at once, so even
     * an instant answer finds it to dismiss. Exceptions, such as showing after state is saved, are
     * swallowed.
     */
    private fun showLoadingDialog(){
        try {
            val fragment =
                childFragmentManager.findFragmentByTag("Loading") as LoadingDialog?
            if (fragment != null) {
                val transaction = childFragmentManager.beginTransaction()
                transaction.remove(fragment)
                transaction.commit()
            }
            // 显示弹窗 提示用户耐心等等
            val loading = LoadingDialog()
            loading.commonServiceViewModel = commonServiceViewModel
            loading.resultViewModel = resultViewModel
            loading.showNow(childFragmentManager, "Loading")
        } catch (e: Exception) {
            e.message
        }
    }


}
