/*
 * Drives the multi-step registration flow. It reads the numeric registration state from the
 * session, maps it to a step, and swaps in the phone, PIN or user-info fragment for that step.
 * Those fragments report through the ICallback methods, which forward phone, PIN and completion to
 * session.orderController.registration. Each StateChangedEvent re-runs updateDisplayState. The
 * progress bar appears only if a busy state lasts past a 500 ms delay. previousStep is kept across
 * recreation so slide direction and step changes stay consistent.
 */
package lime.taxi.key.lib.ngui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment


import lime.taxi.key.id14.R
import lime.taxi.key.lib.service.background.UserSession

class frmRegister : AbstractBaseActivity(), frmRegisterPhone.ICallback, frmRegisterPinCode.ICallback, frmRegisterUserInfo.ICallback {
    private var loading: Boolean = false
    /**
     * -10 means no step shown yet. It makes the first computed step count as forward and always
     * replace the fragment.
     */
    private var previousStep = -10
    private val handler = Handler(Looper.getMainLooper())

    override fun onRegistrationError() {
        hideProgress()
    }

    override fun onRegistrationStarted() {
        showProgressDelayed()
    }

    override fun onPhoneReady(phoneNumber: String) {
        logger.trace()
        session.orderController.registration.submitPhone(phoneNumber)
    }

    override fun onRegistrationSucceeded() {
        logger.trace()
        session.orderController.registration.complete()
    }

    override fun onBackPressed() {
        // If the registration cannot step back itself, the whole first-run flow is restarted
        // instead.
        if (!session.orderController.registration.goBack()) {
            session.orderController.restartFirstRun()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frmregister)
        window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.status_bar)

        if (savedInstanceState != null) {
            previousStep = savedInstanceState.getInt("prevStep", previousStep)
        }

        // Forced, so the fragment for the current step is placed even when the restored
        // previousStep already equals it.
        updateDisplayState(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending refreshRunnable so it cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                android.R.id.home -> {
                    onBackPressed()
                    // Back navigation runs first, and the result of the superclass handling is
                    // still returned.
                    super.onOptionsItemSelected(item)
                }
                else -> super.onOptionsItemSelected(item)
            }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("prevStep", previousStep)
        super.onSaveInstanceState(outState)
    }

    override fun onPinEntered(pinCode: String) {
        logger.trace()
        session.orderController.registration.submitPinCode(pinCode)
    }

    fun onEventMainThread(event: UserSession.StateChangedEvent) {
        // Not forced, so the fragment is only replaced when the mapped step actually changes.
        updateDisplayState(false)
    }

    private fun replaceFragment(isForward: Boolean, destinationFragment: Fragment) {
        logger.trace()
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Forward uses left-slide enter/exit and right-slide for pop. Backward swaps them, so
        // going from step 4 to 3 slides the other way.
        if (isForward) {
            transaction.setCustomAnimations(
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit)
        } else {
            transaction.setCustomAnimations(
                    R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit,
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit)
        }

        transaction.replace(R.id.fragmentContent, destinationFragment)
        // Commits even after state was saved, since updates can arrive from events or the delayed
        // handler. Such a transaction may then be lost on restore.
        transaction.commitAllowingStateLoss()
    }


    private fun hideProgress() {
        // Clearing loading also makes a pending refreshRunnable do nothing.
        loading = false
        val pb = findViewById<ProgressBar>(R.id.progressBar)
        pb.visibility = View.INVISIBLE
    }

    // The first call only schedules a re-check; a repeated call while that is pending shows the progress bar.
    private fun showProgressDelayed() {
        if (!loading) {
            loading = true
            // Trace: a busy state calls this with loading false, which posts the re-check. After
            // 500 ms the runnable calls updateDisplayState. If the state is still busy, this runs
            // again with loading true and shows the bar. If the state turned idle, hideProgress
            // runs instead and the bar never flashes.
            handler.postDelayed(refreshRunnable, 500)
        } else {
            loading = false
            val pb = findViewById<ProgressBar>(R.id.progressBar)
            pb.visibility = View.VISIBLE
        }
    }

    private val refreshRunnable = Runnable {
        if (!wasDestroyed() && loading) {
            updateDisplayState(false)
        }
    }

    private fun updateDisplayState(force: Boolean) {
        logger.trace()

        var currentStep = 0
        var isProgressShown = false

        // Registration states 2 and 3 map to step 3 (phone), 4 to 6 to step 4 (PIN), 7 to step 5
        // (user info) and 8 to step 6. Any other value maps to step 1. The odd states 3, 5 and 6
        // are the busy ones.
        when (session.orderController.registration.state) {
            2 -> {
                currentStep = 3
                isProgressShown = false
            }
            3 -> {
                currentStep = 3
                isProgressShown = true
            }
            4 -> {
                currentStep = 4
                isProgressShown = false
            }
            5 -> {
                currentStep = 4
                isProgressShown = true
            }
            6 -> {
                currentStep = 4
                isProgressShown = true
            }
            7 -> {
                currentStep = 5
                isProgressShown = false
            }
            8 -> {
                currentStep = 6
                isProgressShown = false
            }
            else -> {
                currentStep = 1
                isProgressShown = false
            }
        }

        logger.logInfo("onUpdateDisplayState currentStep=$currentStep")

        if (isProgressShown) {
            showProgressDelayed()
        } else {
            hideProgress()
        }

        // For example, going from state 4 to state 5 keeps step 4. Only the progress changes and
        // the PIN fragment stays.
        if (!force && previousStep == currentStep && previousStep != -10) {
            return
        }

        val isForward = currentStep >= previousStep
        previousStep = currentStep

        // Steps 1 and 6 have no fragment here. The current fragment stays, but previousStep still
        // records the new step.
        when (currentStep) {
            3 -> {
                replaceFragment(isForward, frmRegisterPhone())
            }
            4 -> {
                replaceFragment(isForward, frmRegisterPinCode.newInstance())
            }
            5 -> {
                replaceFragment(isForward, frmRegisterUserInfo())
            }
        }
    }
}
