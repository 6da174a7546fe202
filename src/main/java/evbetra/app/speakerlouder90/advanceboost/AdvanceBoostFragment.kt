/*
 * Runs the advanced boost screen, which has five equalizer sliders, a volume dial, a booster dial,
 * on/off labels for each feature and media transport buttons. onCreateView first takes shared
 * objects from the hosting MainActivity and the app storage, then binds the views and attaches one
 * shared click listener, one seek-bar listener and one dial listener. User input is saved under
 * SessionManager keys such as "eq_state", "volume_state", "booster_state" and "equ_1" to "equ_5",
 * sent to VolumeController and BoostController, and redrawn by helper functions that receive this
 * fragment and read its public view fields. onResume and onHiddenChanged re-sync the UI, and each
 * media button connects a media session on demand while transportControls is null.
 */
package evbetra.app.speakerlouder90.advanceboost

import android.app.Activity
import android.content.ComponentName
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.PlaybackState
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar
import evbetra.app.speakerlouder90.LoudlyApp
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.billing.BillingManager
import evbetra.app.speakerlouder90.player.BoostController
import evbetra.app.speakerlouder90.player.EqualizerSettings
import evbetra.app.speakerlouder90.player.VolumeController
import evbetra.app.speakerlouder90.player.EqualizerViewsKt.applyEqState
import evbetra.app.speakerlouder90.player.PlayerStateKt.connectMediaSession
import evbetra.app.speakerlouder90.player.EqualizerViewsKt.initRangeBars
import evbetra.app.speakerlouder90.player.ControlStateUiKt.updateBoostService
import evbetra.app.speakerlouder90.player.EqualizerViewsKt.toggleEqState
import evbetra.app.speakerlouder90.player.ControlStateUiKt.updateBoost
import evbetra.app.speakerlouder90.player.ControlStateUiKt.updateBoostState
import evbetra.app.speakerlouder90.player.EqualizerViewsKt.updateEqLabels
import evbetra.app.speakerlouder90.player.EqualizerViewsKt.updateSeekBars
import evbetra.app.speakerlouder90.player.ControlStateUiKt.updateState
import evbetra.app.speakerlouder90.player.ControlStateUiKt.updateVol
import evbetra.app.speakerlouder90.player.ControlStateUiKt.updateVolumeState
import evbetra.app.speakerlouder90.ui.AnalogController
import evbetra.app.speakerlouder90.utils.AnalyticsHelper
import evbetra.app.speakerlouder90.utils.CommonFunc
import evbetra.app.speakerlouder90.utils.SessionManager
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import uk.co.deanwild.materialshowcaseview.shape.RectangleShape

class AdvanceBoostFragment : Fragment() {
    /**
     * Assigned in initDependencies, so any use before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hostActivity: Activity

    /**
     * These four are filled by initDependencies, and the listeners and onResume read them, so none
     * of those may run before onCreateView.
     */
    lateinit var prefManager: SessionManager
    lateinit var settingsManager: EqualizerSettings
    lateinit var systemVolume: VolumeController
    lateinit var systemBoost: BoostController
    /**
     * Neither field is assigned in this class; a null transportControls is what makes the media
     * buttons and onResume call connectMediaSession.
     */
    var mediaController: MediaController? = null
    var transportControls: MediaController.TransportControls? = null

    // UI References

    private var songTitle: TextView? = null
    private var playPauseIcon: ImageView? = null

    /**
     * Public getters with private setters let the helpers that receive this fragment reach these
     * views, while only setUpViews assigns them here.
     */
    var eqSeekBar1: VerticalSeekBar? = null
        private set
    var eqSeekBar2: VerticalSeekBar? = null
        private set
    var eqSeekBar3: VerticalSeekBar? = null
        private set
    var eqSeekBar4: VerticalSeekBar? = null
        private set
    var eqSeekBar5: VerticalSeekBar? = null
        private set

    var eqLabel1: TextView? = null
        private set
    var eqLabel2: TextView? = null
        private set
    var eqLabel3: TextView? = null
        private set
    var eqLabel4: TextView? = null
        private set
    var eqLabel5: TextView? = null
        private set

    var eqStateIcon: ImageView? = null
        private set

    private var eqOffLabel: TextView? = null
    private var eqOnLabel: TextView? = null

    var muteStateIcon: ImageView? = null
        private set

    private var volumeOffLabel: TextView? = null
    var volumeOnLabel: TextView? = null
        private set

    var boostStateIcon: ImageView? = null
        private set

    private var boosterOffLabel: TextView? = null
    private var boosterOnLabel: TextView? = null

    var volumeController: AnalogController? = null
        private set
    var volumeIndicator: ImageView? = null
        private set
    var volumeLabel: TextView? = null
        private set

    var boosterController: AnalogController? = null
        private set
    var boosterIndicator: ImageView? = null
        private set
    var boosterLabel: TextView? = null
        private set

    var removeAdsButton: Button? = null
        private set

    /**
     * Used as the Logcat tag, in the Crashlytics breadcrumb and as the source of analytics events.
     */
    val logTag = "AdvanceBoostFragment"

    /**
     * Starts true on each new instance, so the tutorial runs on that instance's first onResume
     * only.
     */
    private var tutorialPending = true

    /**
     * activity!! throws if the fragment is detached, the casts throw if the host is not
     * MainActivity, and storage!! throws if the app instance or its storage is null.
     */
    private fun initDependencies() {
        logError("initUtils")

        hostActivity = activity!!
        prefManager = LoudlyApp.getInstance()?.storage!!
        settingsManager = (hostActivity as MainActivity).equalizerSettings
        systemVolume = (hostActivity as MainActivity).systemVolume
        systemBoost = (hostActivity as MainActivity).systemBoost
    }

    /**
     * Logs at error level with the optional throwable, but only the message text goes into the
     * Crashlytics log.
     */
    private fun logError(s: String, e: Throwable? = null) {
        Log.e(logTag, s, e)
        FirebaseCrashlytics.getInstance().log("E/$logTag: $s")
    }

    /**
     * Dispatches on the clicked view's id; unlisted ids and a null view do nothing.
     */
    private val clickListener = View.OnClickListener {

        when (it?.id) {
            R.id.iv_play_pause -> {
                togglePlayback()
            }
            R.id.iv_bwd -> {
                playPrevious()
            }
            R.id.iv_fwd -> {
                playNext()
            }
            R.id.tv_eq_off -> {
                disableEqualizer()
            }
            R.id.tv_eq_on -> {
                enableEqualizer()
            }
            R.id.tv_volume_off -> {
                disableVolume()
            }
            R.id.tv_volume_on -> {
                enableVolume()
            }
            R.id.tv_booster_off -> {
                disableBooster()
            }
            R.id.tv_booster_on -> {
                enableBooster()
            }
            R.id.btn_removeAds -> {
                // The non-null assertion throws if the host is not MainActivity.
                BillingManager.premiumPopup((activity as? MainActivity)!!)
            }
        }
    }

    /**
     * Shared by all five sliders; matching the SeekBar instance picks which "equ_n" key is
     * written.
     */
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, isFromTouch: Boolean) {

            // A touch while the equalizer is off clicks the on label, which runs enableEqualizer
            // through clickListener, so the equalizer is on before the level is saved.
            if (isFromTouch && !prefManager.getBoolean("eq_state")) {
                eqOnLabel?.performClick()
            }

            if (isFromTouch) {
                when (seekBar) {
                    eqSeekBar1 -> {
                        // Progress counts up from zero, so the stored level is offset by the
                        // minimum band level; with minBandLevel -1500 and progress 1200, -300 is
                        // stored.
                        prefManager.putInt("equ_1", settingsManager.minBandLevel + progress)
                    }
                    eqSeekBar2 -> {
                        prefManager.putInt("equ_2", settingsManager.minBandLevel + progress)
                    }
                    eqSeekBar3 -> {
                        prefManager.putInt("equ_3", settingsManager.minBandLevel + progress)
                    }
                    eqSeekBar4 -> {
                        prefManager.putInt("equ_4", settingsManager.minBandLevel + progress)
                    }
                    eqSeekBar5 -> {
                        prefManager.putInt("equ_5", settingsManager.minBandLevel + progress)
                    }
                }
            }

            // This and the next call run on every progress change, including changes that do not
            // come from touch.
            AnalyticsHelper.logEvent(activity, logTag, "boost_progress", progress.toString())

            updateBoostService(this@AdvanceBoostFragment, true)

        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        // Gives click feedback once, when the finger lifts, rather than on every step.
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            CommonFunc.onPrimaryClick(hostActivity)
        }
    }

    /**
     * changeSource tells the dials apart, using the ids set in setUpViews.
     */
    private val dialListener = object : AnalogController.BoostListener {
        override fun onBoostChanged(boost: Int, changeSource: Int) {
            // For the volume dial, volume is switched on first if it is off, and the system volume
            // is set one below the dial value, so dial 8 sets volume 7 and dial 1 sets 0.
            if (changeSource == 1) {
                if (!prefManager.getBoolean("volume_state")) {
                    volumeOnLabel?.performClick()
                }

                updateVol(this@AdvanceBoostFragment, boost)

                systemVolume.systemSetVolume(boost - 1)

                AnalyticsHelper.logEvent(activity, logTag, "volume_progress", boost.toString())
            } else if (changeSource == 2) {

                if (!prefManager.getBoolean("volume_state")) {
                    volumeOnLabel?.performClick()
                }

                // A missing "booster_state" key counts as on, so the label is clicked only when
                // the stored value is false.
                if (!prefManager.getBoolean("booster_state", true)) {
                    boosterOnLabel?.performClick()
                }

                // The limit is half the stored "maximumBoost2" string, so "100" gives 50; a
                // non-numeric value makes toInt throw NumberFormatException.
                val maxBoosterStep = prefManager.getString("maximumBoost2").toInt() / 2

                updateBoost(this@AdvanceBoostFragment, boost)

                // Dial values sit one above boost values; with limit 50, dial 60 snaps back to 51
                // and the system boost becomes 50, while dial 30 sets boost 29.
                if (boost > maxBoosterStep) {
                    boosterController?.setProgress(maxBoosterStep + 1)
                    updateBoost(this@AdvanceBoostFragment, maxBoosterStep + 1)
                    // The boost is written only if it is not already at the limit, and the
                    // value written is the limit.
                    if (systemBoost.boostValue != maxBoosterStep) {
                        systemBoost.updateSystemBoost(maxBoosterStep)
                    }
                } else {
                    systemBoost.updateSystemBoost(boost - 1)
                }

                // Logs the dial's progress after any snap-back, not the raw value received.
                AnalyticsHelper.logEvent(activity, logTag, "boost_progress", boosterController?.getProgress()
                    .toString())

                // Runs after the boost value is applied so the service applies the final state.
                updateBoostService(this@AdvanceBoostFragment, false)
            }

        }
    }

    /**
     * Mirrors session changes in the UI: paused shows the play icon, playing shows the pause icon,
     * and other or null states leave the icon as it is.
     */
    val mediaCallback: MediaController.Callback = object : MediaController.Callback() {

        override fun onPlaybackStateChanged(state: PlaybackState?) {
            super.onPlaybackStateChanged(state)
            if (state != null && state.state == PlaybackState.STATE_PAUSED) {
                playPauseIcon?.setImageResource(R.drawable.play_on)
            } else if (state != null && state.state == PlaybackState.STATE_PLAYING) {
                playPauseIcon?.setImageResource(R.drawable.pause_on)
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadata?) {
            super.onMetadataChanged(metadata)
            // The title is re-read from mediaController, not from the metadata argument.
            updateSongTitle()
        }
    }

    /**
     * Not assigned in this class; reading it before it is set throws.
     */
    lateinit var componentName: ComponentName

    /**
     * The safe call skips the command if transportControls is still null after connectMediaSession
     * returns.
     */
    private fun playNext() {
        CommonFunc.onPrimaryClick(hostActivity)
        if (transportControls == null) {
            connectMediaSession(this) { updateSongTitle() }
        }
        transportControls?.skipToNext()
    }

    /**
     * Same connect-then-command pattern as playNext.
     */
    private fun togglePlayback() {
        CommonFunc.onPrimaryClick(hostActivity)

        if (transportControls == null) {
            connectMediaSession(this) { updateSongTitle() }
        }

        // A playing session is paused, and any other state, or no state at all, is sent play.
        if (mediaController?.playbackState != null && mediaController?.playbackState?.state == PlaybackState.STATE_PLAYING) {
            transportControls?.pause()
        } else {
            transportControls?.play()
        }

    }

    /**
     * Same connect-then-command pattern as playNext.
     */
    private fun playPrevious() {
        CommonFunc.onPrimaryClick(hostActivity)

        if (transportControls == null) {
            connectMediaSession(this) { updateSongTitle() }
        }
        transportControls?.skipToPrevious()
    }

    /**
     * All listeners are attached here, so no input arrives before the fields are bound. iv_bwd and
     * iv_fwd are dereferenced directly, so the layout must contain both ids.
     */
    private fun setUpViews(view: View) {
        logError("setUpViews")

        songTitle = view.findViewById(R.id.tv_song_title)
        playPauseIcon = view.findViewById(R.id.iv_play_pause)
        eqSeekBar1 = view.findViewById(R.id.seekBar1)
        eqSeekBar2 = view.findViewById(R.id.seekBar2)
        eqSeekBar3 = view.findViewById(R.id.seekBar3)
        eqSeekBar4 = view.findViewById(R.id.seekBar4)
        eqSeekBar5 = view.findViewById(R.id.seekBar5)
        eqLabel1 = view.findViewById(R.id.tv_eq_1)
        eqLabel2 = view.findViewById(R.id.tv_eq_2)
        eqLabel3 = view.findViewById(R.id.tv_eq_3)
        eqLabel4 = view.findViewById(R.id.tv_eq_4)
        eqLabel5 = view.findViewById(R.id.tv_eq_5)
        eqStateIcon = view.findViewById(R.id.iv_eq_state)
        eqOffLabel = view.findViewById(R.id.tv_eq_off)
        eqOnLabel = view.findViewById(R.id.tv_eq_on)
        muteStateIcon = view.findViewById(R.id.iv_mute_state)
        volumeOffLabel = view.findViewById(R.id.tv_volume_off)
        volumeOnLabel = view.findViewById(R.id.tv_volume_on)
        boostStateIcon = view.findViewById(R.id.iv_boost_state)
        boosterOffLabel = view.findViewById(R.id.tv_booster_off)
        boosterOnLabel = view.findViewById(R.id.tv_booster_on)
        volumeController = view.findViewById(R.id.analog_volume)
        volumeIndicator = view.findViewById(R.id.iv_volume_indicator)
        volumeLabel = view.findViewById(R.id.tv_volume)
        boosterController = view.findViewById(R.id.analog_booster)
        boosterIndicator = view.findViewById(R.id.iv_booster_indicator)
        boosterLabel = view.findViewById(R.id.tv_booster)
        removeAdsButton = view.findViewById(R.id.btn_removeAds)

        view.findViewById<ImageView>(R.id.iv_bwd).setOnClickListener(clickListener)
        playPauseIcon?.setOnClickListener(clickListener)
        view.findViewById<ImageView>(R.id.iv_fwd).setOnClickListener(clickListener)
        eqOffLabel?.setOnClickListener(clickListener)
        eqOnLabel?.setOnClickListener(clickListener)
        volumeOffLabel?.setOnClickListener(clickListener)
        volumeOnLabel?.setOnClickListener(clickListener)
        boosterOffLabel?.setOnClickListener(clickListener)
        boosterOnLabel?.setOnClickListener(clickListener)
        removeAdsButton?.setOnClickListener(clickListener)
        eqSeekBar1?.setOnSeekBarChangeListener(seekBarListener)
        eqSeekBar2?.setOnSeekBarChangeListener(seekBarListener)
        eqSeekBar3?.setOnSeekBarChangeListener(seekBarListener)
        eqSeekBar4?.setOnSeekBarChangeListener(seekBarListener)
        eqSeekBar5?.setOnSeekBarChangeListener(seekBarListener)
        // 1 marks the volume dial, 2 the booster dial
        volumeController?.setListener(dialListener, 1)
        boosterController?.setListener(dialListener, 2)
        // Selecting the title lets a marquee scroll, if the layout sets one.
        songTitle?.isSelected = true

        // The getColor overload that takes a Theme exists only from API 23; older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            volumeController?.setSelectedColor(resources.getColor(R.color.theme_blue, hostActivity.theme))
            boosterController?.setSelectedColor(resources.getColor(R.color.pink, hostActivity.theme))
        } else {
            volumeController?.setSelectedColor(resources.getColor(R.color.theme_blue))
            boosterController?.setSelectedColor(resources.getColor(R.color.pink))
        }

    }

    /**
     * Calls the equalizer helpers in this order, then refreshes the play icon.
     */
    private fun syncEqualizerState() {
        toggleEqState(this)
        updateEqLabels(this)
        initRangeBars(this)
        updateSeekBars(this)
        updatePlayIcon()
    }

    /**
     * AudioManager.isMusicActive reports music from any app, not only the connected session.
     */
    private fun updatePlayIcon() {
        if (systemVolume.audioManager.isMusicActive)
            playPauseIcon?.setImageResource(R.drawable.pause_on)
        else
            playPauseIcon?.setImageResource(R.drawable.play_on)
    }

    /**
     * Runs only when both are present; missing metadata or a missing title sets the text to null.
     */
    private fun updateSongTitle() {
        if (songTitle != null && mediaController != null) {
            songTitle?.text = mediaController?.metadata?.getText(MediaMetadata.METADATA_KEY_TITLE)
        }
    }

    /**
     * The guard makes repeated taps on an already-off label do nothing; true is passed on the off
     * path.
     */
    private fun disableVolume() {
        if (prefManager.getBoolean("volume_state")) {
            CommonFunc.onPrimaryClick(hostActivity)

            updateVolumeState(this, true)
        }
    }

    /**
     * Acts only when volume is off; false is passed on the on path.
     */
    private fun enableVolume() {
        if (!prefManager.getBoolean("volume_state")) {
            CommonFunc.onPrimaryClick(hostActivity)

            updateVolumeState(this, false)
        }
    }

    /**
     * Adds intercom and settings steps to MainActivity's showcase sequence, plus a rectangle
     * around the remove-ads button when it is visible. The settings step says "next" or "got it"
     * depending on whether a later step follows. It relies on onResume having set the button's
     * visibility first.
     */
    private fun showTutorial() {
        val sequence = (activity as? MainActivity)?.showcaseSequence!!

        sequence.addSequenceItem((activity as? MainActivity)?.intercomView, getString(R.string.um_intercom),
            getString(R.string.next))
        if (removeAdsButton?.visibility == View.VISIBLE) {
            (activity as? MainActivity)?.showcaseSequence!!.addSequenceItem((activity as? MainActivity)?.settingsView,
                getString(R.string.um_settings), getString(R.string.next))
            val premiumSequence = (activity as? MainActivity)?.showcaseSequence!!
            MaterialShowcaseView.Builder(activity)
                .setTarget(removeAdsButton!!)
                .setDismissText(getString(R.string.got_it))
                .setContentText(getString(R.string.um_premium))
                .setShape(RectangleShape(removeAdsButton!!.width, removeAdsButton!!.height))
                .build()
                .let { premiumSequence.addSequenceItem(it) }
        } else {
            (activity as? MainActivity)?.showcaseSequence!!.addSequenceItem((activity as? MainActivity)?.settingsView,
                getString(R.string.um_settings), getString(R.string.got_it))
        }
        (activity as? MainActivity)?.showcaseSequence!!.start()
        // Cleared so later resumes of this instance skip the tutorial.
        tutorialPending = false
    }

    /**
     * Uses the same default of true as the dial listener, so a missing key lets the booster be
     * turned off.
     */
    private fun disableBooster() {
        if (prefManager.getBoolean("booster_state", true)) {
            CommonFunc.onPrimaryClick(hostActivity)
            updateBoostState(this, true)
        }
    }

    /**
     * The booster can only be switched on while "volume_state" is true; otherwise a short toast is
     * shown and nothing changes.
     */
    private fun enableBooster() {
        if (!prefManager.getBoolean("booster_state", true)) {
            CommonFunc.onPrimaryClick(hostActivity)
            if (prefManager.getBoolean("volume_state")) {
                updateBoostState(this, false)
            } else {
                Toast.makeText(activity, R.string.e_volume_off, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Acts only when the equalizer is on; true is passed on the off path.
     */
    private fun disableEqualizer() {
        if (prefManager.getBoolean("eq_state")) {
            CommonFunc.onPrimaryClick(hostActivity)
            applyEqState(this, true)
        }
    }

    /**
     * Acts only when the equalizer is off; false is passed on the on path.
     */
    private fun enableEqualizer() {
        if (!prefManager.getBoolean("eq_state")) {
            CommonFunc.onPrimaryClick(hostActivity)
            applyEqState(this, false)
        }
    }

    /**
     * initDependencies must come before setUpViews, which reads hostActivity.theme.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_advance_boost, container, false)

        initDependencies()
        setUpViews(view)

        return view
    }

    /**
     * Re-syncs only when the fragment becomes visible again after a hide or show transaction.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            syncSystemState()
            syncEqualizerState()
        }
    }

    /**
     * Calls the one-argument updateVol and updateBoost forms, unlike the dial listener, which
     * passes a value.
     */
    fun syncSystemState() {
        updateState(this)
        updateVol(this)
        updateBoost(this)
    }

    /**
     * Ad visibility is set before showTutorial so that its check on removeAdsButton sees the
     * current premium state; a missing "premiumpass" key counts as not premium.
     */
    override fun onResume() {
        super.onResume()
        if (prefManager.getBoolean("premiumpass", false)) {
            (activity as? MainActivity)?.adContainer?.visibility = View.GONE
            removeAdsButton?.visibility = View.GONE
        } else {
            (activity as? MainActivity)?.adContainer?.visibility = View.VISIBLE
            removeAdsButton?.visibility = View.VISIBLE
        }
        if (tutorialPending) {
            showTutorial()
        }
        syncSystemState()
        syncEqualizerState()
        // Connects on resume when no session controls are held yet, and refreshes the title when
        // the callback runs.
        if (transportControls == null) {
            connectMediaSession(this) { updateSongTitle() }
        }
    }

    /**
     * Only delegates to super, so the view fields keep their references until setUpViews reassigns
     * them in the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
