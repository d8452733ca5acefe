/*
 * Builds one libGDX Json instance set up for the app's stored objects. Short class tags let
 * serialized output name types as "Family", "Incubator" and so on instead of full class names, and
 * reading relies on those same tags. A custom OrderedMap serializer writes every entry as string
 * key to string value and reads maps back with Long keys and String values. Other classes take the
 * configured instance from the public field.
 */
package ru.calrinor.eggscounter;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.OrderedMap;

import ru.calrinor.eggscounter.objects.finances.Finance;
import ru.calrinor.eggscounter.objects.incubator.Bruder;
import ru.calrinor.eggscounter.objects.incubator.BruderData;
import ru.calrinor.eggscounter.objects.incubator.IncubationData;
import ru.calrinor.eggscounter.objects.incubator.Incubator;

public class JsonHelper {
    /**
     * Public so callers such as PreferencesManager can take the fully configured instance directly
     * instead of repeating the setup.
     */
    public Json json;

    public JsonHelper () {
        json = new Json ();
        // Each tag is written into JSON and resolved back to its class on read, so JSON written
        // with these tags only round-trips through a Json that has registered the same names.
        json.addClassTag("Finance", Finance.class);
        json.addClassTag("BruderData", BruderData.class);
        json.addClassTag("Bruder", Bruder.class);
        json.addClassTag("IncubationData", IncubationData.class);
        json.addClassTag("Incubator", Incubator.class);
        json.addClassTag("Family", Family.class);

        json.setSerializer(OrderedMap.class, new Json.Serializer<OrderedMap>() {
            @Override
            public void write(Json json, OrderedMap map, Class knownType) {
                json.writeObjectStart();
                for (Object key : map.keys()) {
                    // Non-null values are flattened to their toString() form, so any value type
                    // comes back as a plain string after a round trip; null values are written as
                    // JSON null.
                    if (map.get(key) != null) {
                        json.writeValue(key.toString(), map.get(key).toString());
                    } else {
                        json.writeValue(key.toString(), map.get(key));
                    }
                }
                json.writeObjectEnd();
            }

            @Override
            public OrderedMap read(Json json, JsonValue jsonData, Class unknownType) {
                // Whatever key and value types were written, the result is always OrderedMap<Long,
                // String>; a key name that is not a whole number makes Long.parseLong throw
                // NumberFormatException.
                OrderedMap<Long, String> result = new OrderedMap<Long, String>();
                // keys are written as strings and read back as longs
                for (JsonValue value : jsonData) {
                    result.put(Long.parseLong(value.name()), value.asString ());
                }
                return result;
            }
        });
    }
}
