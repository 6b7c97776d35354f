/*
 * Works out, on whatever thread runs it, which listed district lies nearest the session's last
 * known location, within 15000 as measured by DistrictDistance. run loads the district list if
 * none was given, then runs PollTask directly and on a one-thread scheduler every 1000 ms until
 * pollTask is cleared, and then shuts the scheduler down. Callers read the result through
 * getNearestDistrict.
 */
package lime.taxi.key.lib.service.background

import android.location.Location
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.appstates.DistrictSelectState
import lime.taxi.key.lib.utils.DistrictDistance
import lime.taxi.taxiclient.webAPIv2.DistrictInfo
import lime.taxi.taxiclient.webAPIv2.Point
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class DistrictTracker : Runnable {

    private val pollDelay = 1000

    private val session: ClientService
    private var districts: List<DistrictInfo>? = null

    private var nearestDistrict: DistrictInfo? = null
    private val scheduler: ScheduledThreadPoolExecutor

    private var pollTask: PollTask? = null
    private var firstRunDone: Boolean = false

    @JvmOverloads
    constructor(districts: List<DistrictInfo>? = null) {
        session = ClientService.getInstance()
        this.districts = districts
        scheduler = ScheduledThreadPoolExecutor(1)
        pollTask = PollTask()
    }

    /**
     * Returns null when the configured district is within 15000 and the order state is not
     * DistrictSelectState. Otherwise it keeps the closest district within 15000, and the first one
     * wins ties: distances 20000, 9000, 4000 give the 4000 one.
     */
    private fun findNearestDistrict(location: Location): DistrictInfo? {
        val mylocation = Point(location.latitude, location.longitude)
        val district = session.settings.currentConfig.districtInfo
        if(district!=null && (ClientService.getInstance().orderController.getCurrentState() !is DistrictSelectState) && DistrictDistance.INSTANCE.distanceToDistrict(mylocation, district)<=15000.0){
            return null
        }

        var nearestDistrict: DistrictInfo? = null
        var distance: Double = 0.0
        val districtsList = districts!!
        for (d in districtsList) {
            val districtDist = DistrictDistance.INSTANCE.distanceToDistrict(mylocation, d)
            if (nearestDistrict != null && districtDist >= distance) {
                continue
            }
            if(districtDist <= 15000.0) {
                distance = districtDist
                nearestDistrict = d
            }
        }

        return nearestDistrict
    }

    private fun scheduleNext(delay: Long) {
        // A cleared pollTask means polling is over, so nothing is rescheduled, and clearing the
        // queue leaves at most one pending poll.
        val p = pollTask ?: return
        scheduler.queue.clear()
        scheduler.schedule(p, delay, TimeUnit.MILLISECONDS)
    }


    private inner class PollTask : Runnable {

        private var elapsed: Int = 0
        private val maxElapsed: Int = 30 * 1000

        override fun run() {
            // Stops once the counter, which rises by 1000 per poll, passes 30000.
            if (elapsed > maxElapsed) {
                pollTask = null
                return
            }

            elapsed += pollDelay

            updateNearest()

            scheduleNext(pollDelay.toLong())
        }
    }

    fun getNearestDistrict(): DistrictInfo? {
        return nearestDistrict
    }


    /**
     * Without a location, pollTask stays set and polling goes on. With a location, polling ends
     * even if there is only one district, and then nearestDistrict keeps its old value.
     */
    private fun updateNearest() {
        val loc = session.lastLocation ?: return

        val districtsList = districts!!
        if(districtsList.size > 1) {
            nearestDistrict = findNearestDistrict(loc)
        }
        pollTask = null
    }

    override fun run() {
        if(districts == null){
            districts = session.getDistricts2().districtList
        }
        if (districts == null) {
            return
        }

        val p = pollTask!!
        p.run()
        // Blocks the caller and checks every 500 ms, and the first pass runs one extra poll at
        // once.
        while (pollTask != null) {
            if(!this.firstRunDone) {
                p.run()
                this.firstRunDone = true
            }
            try {
                Thread.sleep((pollDelay / 2).toLong())
            } catch (e: InterruptedException) {
            }

        }
        scheduler.shutdown()
    }
}
