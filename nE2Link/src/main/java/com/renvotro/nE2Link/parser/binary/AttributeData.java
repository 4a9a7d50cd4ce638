package com.renvotro.nE2Link.parser.binary;

import com.renvotro.nE2Link.BNanoBaseComponent;

import javax.baja.sys.BFacets;

/**
 * One attribute (name and value) of a nano slot or component. On a Niagara slot it is kept as the
 * facet "nano_attr_&lt;name&gt;".
 */
public class AttributeData {

    private final String attrName;
    private final String attrValue;

    public AttributeData(String attrName, String attrValue) {
        this.attrName = attrName;
        this.attrValue = attrValue;
    }

    /**
     * The attribute kept in the given facets, or null when they have none of that name.
     */
    public static AttributeData parse(BFacets facets, String attrName) {
        String value = facets == null ? null : facets.gets(BNanoBaseComponent.FACET_NAME_PREFIX_NANO_ATTR + attrName, null);
        return value == null ? null : new AttributeData(attrName, value);
    }

    public String getAttrName() {
        return attrName;
    }

    public String getAttrValue() {
        return attrValue;
    }
}
