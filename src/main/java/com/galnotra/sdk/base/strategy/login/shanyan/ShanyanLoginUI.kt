/*
 * Configures and opens a one-key phone login dialog through the Shanyan OneKeyLoginManager
 * singleton and relays its results. show first calls configureUI. configureUI builds a theme
 * config with three custom views (a title panel, an input decoration and a bottom panel) and
 * registers the click and status listeners. show then opens the auth page with two fixed listener
 * objects that forward result codes to oneKeyAuthListener. Delegate callbacks fill the custom
 * panels only when their containers attach, reading currentActivity at that moment, and
 * ensurePrivacyState gates panel actions on the privacy checkbox.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.doOnAttach
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.tool.CLCustomViewSetting
import com.chuanglan.shanyan_sdk.tool.ConfigPrivacyBean
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.plugin_login.login_shanyan.R
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

/**
 * 闪验一键登录弹窗的单例实现
 */
object ShanyanLoginUI {

    /**
     * Supplies the privacy entries, texts and panels; each callback is optional, and a missing one
     * falls back to an empty list, an empty string or a hidden container.
     */
    var delegate : OneKeyLoginUIDelegate? = null

    private const val TAG = "Shanyan"

    /**
     * Read lazily by the attach callbacks, the clear button, ensurePrivacyState and the privacy
     * link listener, so it must hold the auth page's activity by the time those run or they skip
     * their activity work.
     */
    var currentActivity: Activity? = null

    val uiStateFlow = MutableStateFlow<OneKeyLoginAuthService.UIState>(OneKeyLoginAuthService.UIState.Inactive)
    /**
     * Looked up each time a callback fires, so replacing it between show calls redirects later
     * results without rebuilding the two listener objects.
     */
    var oneKeyAuthListener: OneKeyAuthListener? = null
    /**
     * Reports whether the auth page opened: only code 1000 passes true, and any other code passes
     * false.
     */
    private val shanyanOpenLoginAuthListener = OpenLoginAuthListener { code, result ->
        LLog.i(TAG, "getOpenLoginAuthStatus: $code, $result")
        oneKeyAuthListener?.onLaunchAuthPage(code == 1000)
    }
    /**
     * Code 1011 maps to cancel, and code 1000 maps to success only if the result parses as JSON
     * with a string token. Every other code maps to failure. Example: code 1000 with result
     * {"token":"abc"} gives onAuthSuccess("abc").
     */
    private val shanyanOneKeyLoginListener = OneKeyLoginListener { code, result ->
        LLog.i(TAG, "getOneKeyLoginStatus: $code, $result")
        when (code) {
            1011 -> oneKeyAuthListener?.onAuthCanceled()
            1000 -> {
                try {
                    val obj = JSONObject(result)
                    val token = obj.getString("token")
                    oneKeyAuthListener?.onAuthSuccess(token)
                } catch (e: Exception) {
                    LLog.e(TAG, "getOneKeyLoginStatus: ", e)
                    oneKeyAuthListener?.onAuthFailed()
                }
            }

            else -> {
                oneKeyAuthListener?.onAuthFailed()
            }
        }
    }

    /**
     * Fetched through getInstance on every access rather than stored in a field.
     */
    private val shanyanLoginManager get() = OneKeyLoginManager.getInstance()

    /**
     * 弹出一键登录弹窗。弹窗内置：(闪验的)一键登录按钮和隐私权限勾选框
     */
    fun show(activity: Context?) {
        // configureUI must run first so the theme and listeners are in place before the page
        // opens; with a null context it returns early, and openLoginAuth still runs with whatever
        // config was set before.
        configureUI(activity)
        // With autoFinish false the page is not closed here; the clear button closes it by
        // finishing currentActivity.
        shanyanLoginManager.openLoginAuth(
            /* autoFinish: */
            false,
            shanyanOpenLoginAuthListener,
            shanyanOneKeyLoginListener
        )
    }

    /**
     * 配置闪验的一键登录UI
     */
    private fun configureUI(activity: Context?) {
        activity ?: return
        // Wrapping in the SDK theme makes the inflated layouts and resource lookups resolve
        // against that style rather than the caller's theme.
        val context = ContextThemeWrapper(activity, R.style.Theme_LilithSDK)
        val resources = context.resources
        // Shared horizontal margin for the input and bottom views; at density 2.0 this is 30 px.
        val px = context.dp2px(15)
        val customPrivacy = delegate?.onGetPrivacyList?.invoke(context)?.map {
            ConfigPrivacyBean(it.text, it.url)
        } ?: emptyList()
        // Only the last entry's midStr is overwritten; with an empty list lastOrNull is null and
        // nothing changes.
        customPrivacy.lastOrNull()?.midStr = ""
        val appName = context.applicationInfo.loadLabel(context.packageManager)
        val privacySuffix = delegate?.onGetPrivacyTextSuffix?.invoke(context) ?: ""
        // The app label goes into the fixed sentence and the delegate suffix follows it; the
        // suffix is empty when there is no delegate or callback.
        val privacyText = "，并授权${appName}获取本机号码。$privacySuffix"
        val customButton = delegate?.onGetButtonText?.invoke(context) ?: ""
        // 标题栏
        val headerView = CLCustomViewSetting().also { custom ->
            val titleContainer = View.inflate(
                context,
                R.layout.lilith_sdk_shanyan_title_panel,
                null
            ) as ViewGroup
            // The panel is built only once the container is attached, because the delegate needs
            // the activity; if currentActivity is null then, no panel is added and the container
            // stays visible but empty.
            titleContainer.doOnAttach {
                currentActivity?.let { activity ->
                    val headerPanel = delegate?.onCreateTitlePanel?.invoke(activity, titleContainer, {
                        // Lets the panel check the privacy box before acting: it returns false and
                        // triggers the delegate alert while the box is unchecked.
                        ensurePrivacyState()
                    })
                    if (headerPanel != null) {
                        titleContainer.addView(headerPanel)
                    } else {
                        titleContainer.visibility = View.GONE
                    }
                }
            }
            custom.view = titleContainer
            custom.isFinish = false
            custom.type = true
            //设置居中
            custom.width = ViewGroup.LayoutParams.MATCH_PARENT
            custom.height = ViewGroup.LayoutParams.WRAP_CONTENT
            custom.addHorizontalRule(RelativeLayout.CENTER_HORIZONTAL)
            custom.addVerticalRule(RelativeLayout.ALIGN_PARENT_TOP)
        }
        // Like the title view it aligns to the parent top, but it is pushed down by a 20 dp top
        // margin.
        val inputView = CLCustomViewSetting().also { custom ->
            val inputDecoration = createInputDecoration(context)
            custom.setView(inputDecoration)
            custom.isFinish = false
            custom.type = false
            //设置居中
            custom.width = ViewGroup.LayoutParams.MATCH_PARENT
            custom.height = 40
            custom.setMargins(px, context.dp2px(20), px, 0)
            custom.addHorizontalRule(RelativeLayout.CENTER_HORIZONTAL)
            custom.addVerticalRule(RelativeLayout.ALIGN_PARENT_TOP)
        }
        // Unlike the other two views it gets no vertical rule; its panel is filled on attach
        // exactly as the title panel is.
        val bottomView = CLCustomViewSetting().also { custom ->
            val bottomContainer = View.inflate(
                context,
                R.layout.lilith_sdk_shanyan_bottom_panel,
                null
            ) as ViewGroup
            bottomContainer.doOnAttach {
                currentActivity?.let { activity ->
                    val bottomPanel = delegate?.onCreateBottomPanel?.invoke(activity, bottomContainer) {
                        ensurePrivacyState()
                    }
                    if (bottomPanel != null) {
                        bottomContainer.addView(bottomPanel)
                    } else {
                        bottomContainer.visibility = View.GONE
                    }
                }
            }
            custom.setView(bottomContainer)
            custom.isFinish = false
            custom.type = false
            //设置居中
            custom.width = ViewGroup.LayoutParams.MATCH_PARENT
            custom.height = ViewGroup.LayoutParams.WRAP_CONTENT
            custom.setMargins(px, context.dp2px(20), px, 0)
            custom.addHorizontalRule(RelativeLayout.CENTER_HORIZONTAL)
        }
        // The same config is passed for portrait and landscape below, so both orientations share
        // these sizes and offsets.
        val config = ShanYanUIConfig.Builder()
            //设置文本描述的单位是否为dp,默认单位为px
            .setTextSizeIsdp(true)
            //设置授权登录窗口的主题
            .setDialogTheme(true, 340, 300, 0, 0, false)
            .setFullScreen(true)
            //设置授权登录窗口的背景图
            .setAuthBGImgPath(resources.getDrawable(R.drawable.lilith_sdk_modal_bg))
            .addCustomView(headerView)
            .addCustomView(inputView)
            .addCustomView(bottomView)
            //隐藏导航栏上的返回按钮
            .setNavReturnImgHidden(true)
            .setNavText("")
            //隐藏标语
            .setSloganHidden(true)
            //设置logo
            .setLogoWidth(0) //设置logo宽,单位dp
            .setLogoHeight(0) //设置logo高,单位dp
            //设置手机号码的位置
            .setNumFieldOffsetY(20)
            .setNumFieldHeight(40)
            .setNumberSize(14)
            .setNumberBold(true)
            .setNumberColor(resources.getColor(R.color.lilith_sdk_primary_text_color))
            .setPrivacyActivityEnabled(false)
            //设置隐私条款
            .setMorePrivacy(customPrivacy)
            .setPrivacyText("同意", "和", "", "", privacyText)
            .setPrivacyOffsetX(15) //设置隐私条款离左右的距离
            .setPrivacyOffsetY(70)
            .setPrivacyState(false)
            .setPrivacyOffsetGravityLeft(true)
            //设置隐私条款文字与协议名称的颜色
            .setAppPrivacyColor(
                resources.getColor(R.color.lilith_sdk_primary_text_color),
                resources.getColor(R.color.lilith_sdk_theme_color)
            )
            .setPrivacyTextSize(pxToDp(context, context.resources.getDimensionPixelOffset(R.dimen.lilith_sdk_font_size_body_primary)))
            //设置checkbox提示弹窗是否隐藏 TRUE为隐藏提示 FALSE为显示提示
            .setCheckBoxTipDisable(true)
            .setcheckBoxOffsetXY(0,2)
            .setCheckBoxMargin(5, 5, 5, 5)
            //设置checkBox选中时的图片
            .setCheckedImgPath(resources.getDrawable(R.drawable.lilith_sdk_checkbox_checked))
            //设置checkBox未选中时的图片
            .setUncheckedImgPath(resources.getDrawable(R.drawable.lilith_sdk_checkbox_unchecked))

            //设置登录按钮的位置
            .setLogBtnOffsetY(127 /*dp*/)
            .setLogBtnWidth(310)
            .setLogBtnHeight(44)
            //设置登录按钮文字
            .setLogBtnText(customButton)
            //设置登录按钮文字是否加粗
            .setLogBtnTextBold(true)
            //设置登录按钮上文字的颜色
            .setLogBtnTextColor(resources.getColor(R.color.lilith_sdk_btn_primary_text_color))
            //设置登录按钮文字大小
            .setLogBtnTextSize(pxToDp(context, context.resources.getDimensionPixelOffset(R.dimen.lilith_sdk_font_size_button_primary)))
            //设置登录按钮ImgPath
            .setLogBtnImgPath(resources.getDrawable(R.drawable.lilith_sdk_btn_primary))
            /**
             * 设置自定义loading（空布局）
             */
            .setLoadingView(RelativeLayout(context))
            .build()

        // Each call installs new instances of the three listeners; clearUIConfig sets them back to
        // null.
        shanyanLoginManager.setAuthThemeConfig(
            /* portraitConfig: */config,
            /* landscapeConfig: */config
        )
        //设置协议的点击监听回调
        shanyanLoginManager.setPrivacyOnClickListener(ShanyanOnClickPrivacyListener())
        //设置授权页按钮的点击事件监听
        shanyanLoginManager.setActionListener(ShanyanActionListener())
        //设置登录页状态的回调
        shanyanLoginManager.setLoginActivityStatusListener(ShanyanLoginActivityListener())
    }

    /**
     * The clear button finishes the current activity with no transition animation, then calls
     * onClearInput, which runs even when currentActivity is null.
     */
    private fun createInputDecoration(context: Context): View {
        return View.inflate(context, R.layout.lilith_sdk_shanyan_input_decoration, null).also {
            it.findViewById<View>(R.id.clearButton).setOnClickListener {
                currentActivity?.also { activity ->
                    activity.finish()
                    activity.overridePendingTransition(0, 0)
                }
                delegate?.onClearInput?.invoke()
            }
        }
    }

    /**
     * Resets both orientations to a default-built config, so the custom views and delegate-backed
     * panels from configureUI are no longer handed to the manager.
     */
    fun clearUIConfig() {
        val config = ShanYanUIConfig.Builder().build()
        shanyanLoginManager.setAuthThemeConfig(config, config)
        // 取消注册授权页的各项监听。
        shanyanLoginManager.setPrivacyOnClickListener(null)
        shanyanLoginManager.setActionListener(null)
        shanyanLoginManager.setLoginActivityStatusListener(null)
    }

    /**
     * Returns true unless there is both an activity and an unchecked privacy checkbox; in that
     * case the delegate alert receives both and the result is false. A missing activity or
     * checkbox counts as accepted.
     */
    fun ensurePrivacyState() : Boolean {
        val activity = currentActivity
        val privacyCheckBox = shanyanLoginManager.privacyCheckBox
        if (activity != null && privacyCheckBox != null && !privacyCheckBox.isChecked) {
            delegate?.onAlertPrivacyState?.invoke(activity, privacyCheckBox)
            return false
        }
        return true
    }

    /**
     * Rounds to the nearest dp instead of truncating: 42 px at density 3.0 gives 14 + 0.5 = 14.5,
     * which becomes 14, and 44 px gives 14.67 + 0.5, which becomes 15.
     */
    private fun pxToDp(context: Context, px: Int): Int {
        return (px / context.resources.displayMetrics.density + 0.5f).toInt()
    }

}

/**
 * Truncates toward zero: 15 dp at density 2.75 is 41.25, returned as 41.
 */
internal fun Context.dp2px(value: Int): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        value.toFloat(),
        resources.displayMetrics
    ).toInt()
}
