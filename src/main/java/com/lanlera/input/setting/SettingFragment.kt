/*
 * Shows the settings screen, where the user can open the guide, legal and about pages, share the
 * app, clear the image disk cache, send feedback and choose whether the local album comes first.
 * When the startShare argument is set, creating the view opens the share dialog at once.
 * onActivityCreated then wires all seven rows to onClick and the album switch to shared
 * preferences, and onResume syncs the switch from the stored value. Share choices from both dialog
 * entry points go through onShareAction, which logs an event per channel before handing off to
 * SnsUtils.
 */
package com.lanlera.input.setting

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

import com.bumptech.glide.Glide
import com.lanlera.input.R
import com.lanlera.input.app.App
import com.lanlera.input.base.BaseFragment
import com.lanlera.input.base.EventTrack
import com.lanlera.input.feedback.FeedbackActivity
import com.lanlera.input.guide.SwitchTipActivity
import com.lanlera.input.utils.MainLooper
import com.lanlera.input.utils.SnsUtils
import com.lanlera.input.webView.WebViewActivity
import com.lanlera.input.widget.ShareChannel
import com.lanlera.input.widget.ShareDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SettingFragment: BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * The flag is stored in arguments rather than a field, so onCreateView can read it back
         * even after the fragment is recreated from saved state.
         */
        fun newInstance(startShare: Boolean): SettingFragment {
            val settingFragment = SettingFragment()
            val bundle = Bundle()
            bundle.putBoolean("startShare", startShare)
            settingFragment.arguments = bundle
            return settingFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val inflate = inflater.inflate(R.layout.fragment_setting, container, false)
        // With no arguments, as when the fragment is built through the plain constructor, the
        // dialog is never shown. Otherwise it opens while the view is still being inflated, and
        // again each time the view is created.
        arguments?.let {
            val isShareDialog = it.getBoolean("startShare", false)
            if (isShareDialog) {
                ShareDialog.show(activity as? AppCompatActivity) { channel ->
                    onShareAction(channel)
                }
            }
        }
        return inflate
    }

    override fun onClick(p0: View?) {
        // A null view gives a null id, which falls through to the empty else branch.
        when(p0?.id) {
            R.id.btnTech -> {
                startActivity(Intent(activity, SwitchTipActivity::class.java))
            }
            R.id.btnTerm -> {
                WebViewActivity.go(activity, "https://app-host.example/h5/terms.html")
            }
            R.id.btnPrivacy -> {
                WebViewActivity.go(activity, "https://app-host.example/h5/privacy.html")
            }
            R.id.btnAbout -> {
                WebViewActivity.go(activity, "https://app-host.example/h5/about.html")
            }
            R.id.btnShare -> {
                EventTrack.onEvent(context, EventTrack.SETTING_SHARE)
               ShareDialog.show(activity as? AppCompatActivity) { channel ->
                   onShareAction(channel)
               }
            }
            R.id.btnClean -> {
                // Runs outside the fragment's lifecycle, so the wipe carries on even if the screen
                // is left.
                GlobalScope.launch(Dispatchers.Default) {
                    //只能在子线程工作
                    Glide.get(App.current).clearDiskCache()
                }

                // The loading HUD appears on subscribe and the success HUD when the one-second
                // timer fires. This sequence does not wait for the launched cache job.
                Observable.timer(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        MainLooper.runOnUiThread { hudLoading("正在清除...") }
                    }
                    .subscribe {
                        MainLooper.runOnUiThread { hudSuccess("清除成功") }
                    }
            }
            R.id.btnFeedback -> {
                activity?.startActivity(Intent(activity, FeedbackActivity::class.java))
            }

            else -> {}
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireView succeeds here because onCreateView has already returned the inflated layout.
        requireView().findViewById<LinearLayout>(R.id.btnTech).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnTerm).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnPrivacy).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnAbout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnShare).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnClean).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnFeedback).setOnClickListener(this)
        // apply persists the value asynchronously; onResume reads the same key and falls back to
        // true when nothing is stored.
        requireView().findViewById<SwitchCompat>(R.id.switchAlbum).setOnCheckedChangeListener { _, b ->
            App.current.sp.edit().putBoolean("useLocalAlbum", b).apply()
            if (b) {
                EventTrack.onEvent(context, EventTrack.SETTING_LOCALFIRST)
            } else {
                EventTrack.onEvent(context, EventTrack.SETTING_NETFIRST)
            }
        }
        Glide.with(requireContext())
                .load(R.drawable.gif_switch_input)
                .centerInside()
                .into(requireView().findViewById<ImageView>(R.id.animImage))
    }

    override fun onResume() {
        super.onResume()
        // Runs after the listener above is set, so if the stored value differs from the switch
        // state, the change fires that listener, which rewrites the same value and logs the
        // matching event.
        requireView().findViewById<SwitchCompat>(R.id.switchAlbum).isChecked = App.current.sp.getBoolean("useLocalAlbum", true)
    }

    private fun onShareAction(channel: ShareChannel) {
        when (channel) {
            // Wechat and Moment share one SnsUtils call that is passed the channel, while QQ and
            // Weibo use calls without it.
            ShareChannel.Wechat -> {
                EventTrack.onEvent(context, EventTrack.SETTING_SHARE_WECHAT)
                SnsUtils.shareAppViaWechat(activity, channel)
            }
            ShareChannel.Moment -> {
                EventTrack.onEvent(context, EventTrack.SETTING_SHARE_MOMENT)
                SnsUtils.shareAppViaWechat(activity, channel)
            }
            ShareChannel.QQ -> {
                EventTrack.onEvent(context, EventTrack.SETTING_SHARE_QQ)
                SnsUtils.shareAppViaTencent(activity)
            }
            ShareChannel.Weibo -> {
                EventTrack.onEvent(context, EventTrack.SETTING_SHARE_WEIBO)
                SnsUtils.shareAppViaWeibo(activity)
            }
            else -> { }
        }
    }

}
