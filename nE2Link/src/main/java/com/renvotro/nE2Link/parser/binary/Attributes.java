package com.renvotro.nE2Link.parser.binary;

import com.renvotro.nE2Link.BNanoBaseComponent;

import java.util.LinkedHashMap;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;

/**
 * The attributes of a slot or component declaration, read from a String[] of "name=value"
 * entries (null: none). They become Niagara facets; the "range" attribute ("0=Off,1=On") also
 * gives an enum range.
 */
public class Attributes {

    private final LinkedHashMap<String, AttributeData> attributes = new LinkedHashMap<>();

    public static Attributes parse(Object serialized) {
        Attributes result = new Attributes();
        if (serialized != null) {
            for (Object entry : (Object[]) serialized) {
                String text = entry.toString();
                int eq = text.indexOf('=');
                String name = (eq < 0 ? text : text.substring(0, eq)).trim();
                result.attributes.put(name, new AttributeData(name, eq < 0 ? "" : text.substring(eq + 1)));
            }
        }
        return result;
    }

    public boolean contains(String name) {
        return attributes.containsKey(name);
    }

    public AttributeData getAttribute(String name) {
        return attributes.get(name);
    }

    public String getAttributeValue(String name, String defaultValue) {
        AttributeData attribute = attributes.get(name);
        return attribute == null ? defaultValue : attribute.getAttrValue();
    }

    /**
     * Every attribute as a "nano_attr_&lt;name&gt;" facet, plus the Niagara facets "range",
     * "trueText" and "falseText" where those attributes are given.
     */
    public BFacets getAttributesAsFacets() {
        BFacets facets = BFacets.NULL;
        for (AttributeData attribute : attributes.values()) {
            facets = BFacets.make(facets, BNanoBaseComponent.FACET_NAME_PREFIX_NANO_ATTR + attribute.getAttrName(),
                    BString.make(attribute.getAttrValue()));
        }
        for (String text : new String[]{"trueText", "falseText"}) {
            if (contains(text)) facets = BFacets.make(facets, text, BString.make(getAttributeValue(text, "")));
        }
        BEnumRange range = getNiagaraRange();
        return range == null ? facets : BFacets.make(facets, BFacets.makeEnum(range));
    }

    /**
     * The enum range of the "range" attribute ("ordinal=tag" pairs separated by commas), or null
     * without one.
     */
    public BEnumRange getNiagaraRange() {
        String value = getAttributeValue("range", null);
        if (value == null) {
            return null;
        }
        String[] pairs = value.split(",");
        int[] ordinals = new int[pairs.length];
        String[] tags = new String[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            ordinals[i] = Integer.parseInt(pairs[i].substring(0, eq).trim());
            tags[i] = SlotPath.escape(pairs[i].substring(eq + 1).trim());
        }
        return BEnumRange.make(ordinals, tags);
    }
}
