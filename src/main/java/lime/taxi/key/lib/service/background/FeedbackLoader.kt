/*
 * Fetches the feedback data for one id on whatever thread runs it, then holds it for reading.
 */
package lime.taxi.key.lib.service.background

import lime.taxi.key.lib.service.ClientService
import lime.taxi.taxiclient.webAPIv2.ParamRespFeedbackData

class FeedbackLoader(private val feedbackId: String) : Runnable {

    var feedback: ParamRespFeedbackData? = null
        private set

    override fun run() {
        feedback = ClientService.getInstance().getFeedbackData(feedbackId)!!
    }
}
