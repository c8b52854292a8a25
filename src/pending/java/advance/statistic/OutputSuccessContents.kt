/*
 * Fills the parameter map for the output_success action of a template creation. It reads fields of
 * AdvanceStatisticModel, the VIP state, a device eid and the watermark setting. Because the class
 * is a function type, an instance can be passed directly to AdvanceStatistic.reportEvent as its
 * contents.
 */
package advance.statistic

import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.statistic.AdvanceStatisticModel
import app.net.api.ConfigManager
import app.common.AppContextHolder
import us.renbenix.bigdata.utils.BDLocalUtils

//创作成功埋点
class OutputSuccessContents(private val model: AdvanceStatisticModel, private val frameType: Int) :
    (MutableMap<String, String>) -> Unit {
    override fun invoke(map: MutableMap<String, String>) {
        map["action"] = "output_success"
        map["creation_type"] = "template"
        map["creation_id"] = model.creationId
        val tag = model.creationTag
        // An empty tag is sent as the literal "not", so the key is never blank.
        map["creation_tag"] = if (tag.isEmpty()) "not" else tag
        //秒级的时间戳
        map["creation_output_time"] = (System.currentTimeMillis() / 1000).toString()
        map["creation_photo_time"] = model.creationPhotoTime
        map["creation_vip"] =
            if (ConfigManager.isVip) "VIP" else "Free"
        // A null eid becomes an empty string, because map values are non-null.
        map["creation_user"] =
            BDLocalUtils.getEid(AppContextHolder.getAppContext()) ?: ""
        map["music_type"] = model.musicType
        if (model.musicChannel.isNotEmpty())
            map["music_channel"] = model.musicChannel
        map["music_id"] = model.musicId
        map["music_desalt"] =
            if (model.musicDesalt) "Yes" else "No"
        map["watermark_set"] =
            if (SaladSpCache.addWatermark2) "use"
            else "delete"
        map["framesize_set"] = model.frameSize()
        // Only frameType 1 reports vertical, and any other value, including 0, reports horizontal.
        map["makesize_album"] = if (frameType == 1) "vertical"
        else "horizontal"
    }
}
