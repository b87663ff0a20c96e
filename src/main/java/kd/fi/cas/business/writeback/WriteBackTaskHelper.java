/*
 * Packs a write-back into a JSON task and sends it to the app that owns the source bill type,
 * which entity metadata supplies. The validation helper also uses toTask, so a realtime write-back
 * and a validation send tasks of the same shape.
 */
package kd.fi.cas.business.writeback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.fi.cas.business.writeback.consts.WriteBackOperateEnum;

/**
 * 源单反写任务
 */
public class WriteBackTaskHelper {

    /**
     * 立即调用源单所属应用反写源单
     */
    public static void addRealtimeTask(DynamicObject bill, String srcType, WriteBackOperateEnum operate, Class<?> consumer, Map<String, Object> param) {
        // The target app follows the source type, not this bill's own type.
        String appId = EntityMetadataCache.getDataEntityType(srcType).getAppId();
        // The value the service returns is not read here.
        DispatchServiceHelper.invokeBizService("fi", appId, "WriteBackService", "writeBack", toTask(bill, srcType, operate, consumer, param));
    }

    /**
     * The write-back as the source bill's app takes it, in JSON.
     */
    static String toTask(DynamicObject bill, String srcType, WriteBackOperateEnum operate, Class<?> consumer, Map<String, Object> param) {
        JSONObject task = new JSONObject();
        task.put("billid", bill.getPkValue());
        task.put("billtype", bill.getDataEntityType().getName());
        task.put("sourcebilltype", srcType);
        task.put("sourcebillid", bill.getLong("sourcebillid"));
        // The operation goes out as its lower-case value, e.g. DELETE is sent as "delete".
        task.put("operate", operate.getValue());
        // 删除校验不指定消费者
        task.put("consumer", consumer == null ? null : consumer.getSimpleName());
        // param is put in as a map, so it is serialized as a nested JSON object.
        task.put("param", param);
        // 分录金额等以 Long 为键，键写成字符串以得到标准 JSON
        return JSON.toJSONString(task, SerializerFeature.WriteNonStringKeyAsString);
    }
}
