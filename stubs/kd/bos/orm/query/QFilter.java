// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.DataStore;

/**
 * Conditions on a bill's fields, all of which must hold. A field is a dotted path through
 * references; where it meets an entry, the condition holds when any row matches. Values compare
 * as DataStore.key gives them.
 */
public class QFilter {
    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String field, String op, Object value) {
        and(field, op, value);
    }

    public QFilter and(QFilter filter) {
        conditions.addAll(filter.conditions);
        return this;
    }

    public QFilter and(String field, String op, Object value) {
        conditions.add(new Object[]{field, op, value});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject bill) {
        for (Object[] condition : conditions) {
            List<Object> values = new ArrayList<>();
            collect(bill, (String) condition[0], values);
            if (values.stream().noneMatch(value -> holds(value, (String) condition[1], condition[2]))) {
                return false;
            }
        }
        return true;
    }

    private static void collect(Object target, String path, List<Object> values) {
        if (target instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) target).forEach(row -> collect(row, path, values));
            return;
        }
        int dot = path.indexOf('.');
        Object value = target instanceof DynamicObject ? ((DynamicObject) target).get(dot < 0 ? path : path.substring(0, dot)) : null;
        if (dot < 0) {
            values.add(value);
        } else {
            collect(value, path.substring(dot + 1), values);
        }
    }

    private static boolean holds(Object value, String op, Object expected) {
        String key = DataStore.key(value);
        switch (op) {
            case "=":
                return key != null && key.equals(DataStore.key(expected));
            case "!=":
                return !Objects.equals(key, DataStore.key(expected));
            case "in":
                Collection<?> items = expected instanceof Collection ? (Collection<?>) expected
                        : expected instanceof Object[] ? Arrays.asList((Object[]) expected)
                        : expected == null ? Collections.emptyList() : Collections.singletonList(expected);
                return key != null && items.stream().anyMatch(item -> key.equals(DataStore.key(item)));
            default:
                // Any operator other than =, != and in throws here, unlike the platform's QFilter,
                // which also takes comparisons such as >, < and like.
                throw new IllegalArgumentException("unsupported filter operator: " + op);
        }
    }
}
