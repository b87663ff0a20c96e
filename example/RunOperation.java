import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The example: does the host's part for one operation. Usage: OPERATION ENTITY DATA.json
 * [name=value ...]. It saves the bills of the file (each top-level key an entity holding an array
 * of bills), runs the operation on the bills of ENTITY with the given option variables, and prints
 * the result, its messages and every stored bill of the file's entities.
 */
public class RunOperation {
    public static void main(String[] args) throws Exception {
        // Autoflush is on, so each println goes out at once; UTF-8 keeps the Chinese messages
        // intact whatever the platform default charset is.
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        // OrderedField keeps the file's key order, so entities and their bills are saved and
        // printed in the order they are written.
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8), Feature.OrderedField);
        List<Object> ids = new ArrayList<>();
        for (String entity : data.keySet()) {
            for (Object item : data.getJSONArray(entity)) {
                DynamicObject bill = (DynamicObject) toValue(entity, item);
                // Each bill is saved on its own before the operation runs. Its primary key is read
                // only after the save.
                SaveServiceHelper.save(new DynamicObject[]{bill});
                // Only bills of ENTITY are handed to the operation. Bills of the other entities
                // are saved as surrounding data.
                if (entity.equals(args[1])) {
                    ids.add(bill.getPkValue());
                }
            }
        }
        OperateOption option = OperateOption.create();
        // Arguments from index 3 on are option variables.
        for (int i = 3; i < args.length; i++) {
            // The limit of 2 splits at the first '=' only: "a=b=c" gives name "a" and value "b=c".
            // An argument without '=' has no element 1, and the next line throws.
            String[] nameAndValue = args[i].split("=", 2);
            option.setVariableValue(nameAndValue[0], nameAndValue[1]);
        }
        OperationResult result = OperationServiceHelper.executeOperate(args[0], args[1], ids.toArray(), option);
        out.println("success: " + result.isSuccess());
        result.getMessages().forEach(message -> out.println(message.getMessage()));
        // Bills are reloaded from storage so the printout shows what the operation stored, not the
        // objects built here.
        for (String entity : data.keySet()) {
            // An empty filter array selects every stored bill of the entity.
            for (DynamicObject bill : BusinessDataServiceHelper.load(entity, "id", new QFilter[0])) {
                out.println(bill);
            }
        }
    }

    /**
     * A JSON value as the host holds it: an object is a DynamicObject, an array a
     * DynamicObjectCollection, a whole number a Long.
     */
    private static Object toValue(String name, Object value) {
        // The type name is the top-level key for a bill and the field key for a nested object.
        // Each field recurses with its own key as the type name.
        if (value instanceof JSONObject) {
            DynamicObject object = new DynamicObject(EntityMetadataCache.getDataEntityType(name));
            ((JSONObject) value).forEach((key, item) -> object.set(key, toValue(key, item)));
            return object;
        }
        if (value instanceof JSONArray) {
            // Every array element must be a JSON object, or the cast to DynamicObject fails.
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name));
            ((JSONArray) value).forEach(item -> rows.add((DynamicObject) toValue(name, item)));
            return rows;
        }
        // fastjson gives Integer, Long or BigInteger depending on size. All become Long, so 5 and
        // 5000000000 both arrive as long. A BigInteger past the long range keeps only its low 64
        // bits.
        if (value instanceof Integer || value instanceof Long || value instanceof BigInteger) {
            return ((Number) value).longValue();
        }
        // Anything else, including null, is returned unchanged.
        return value;
    }
}
