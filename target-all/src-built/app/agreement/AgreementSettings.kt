package app.agreement

import com.wx.alarm.ontime.util.TTSPUtils

/**
 * Agreement-related settings persistence utilities.
 */
object AgreementSettings {
    private const val PREF_KEY_AGREEMENT_ACCEPTED = "agreement_status"

    fun isAgreementAccepted(): Boolean {
        // Returns false until a value has been stored, so a fresh install counts as not accepted.
        return TTSPUtils.getInstance("app_config").getBoolean(PREF_KEY_AGREEMENT_ACCEPTED, false)
    }

    fun setAgreementAccepted(accepted: Boolean) {
        TTSPUtils.getInstance("app_config").put(PREF_KEY_AGREEMENT_ACCEPTED, accepted)
    }
}
