/*
 * Formats a status numeric for display, either plainly or through a caption carried in a context
 * facet. valueToString asks getOutputFormatter to turn the caption into a Niagara BFormat. Each
 * {slot:prefix<name>suffix} block becomes a %...% script that calls valueValueToString,
 * getDisplayUnit or a slot on the parent, and the referenced slots are registered as triggers on
 * the parent. The resulting formats, and the DecimalFormats used for the number, are cached in
 * static maps shared by all instances. A format whose output contains "%err:" is evicted and
 * rebuilt once.
 */
package com.renvotro.nE2Link;

import com.tridium.sys.Nre;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.space.BComponentSpace;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BNumber;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.units.BUnitConversion;
import javax.baja.util.BFormat;

/**
 * BNanoStatusNumeric
 * Status numeric whose display text can be built from a caption format given in the context.
 */
@NiagaraType
@NiagaraProperty(name = "value", type = "double", defaultValue = "0.0d")
public class BNanoStatusNumeric extends BStatusNumeric
{
    public static final Property value = newProperty(0, 0.0d, null);
    public double getValue() { return getDouble(value); }
    public void setValue(double v) { setDouble(value, v, null); }

    // region Type
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoStatusNumeric.class);
    // endregion Type

    private static final BIcon icon = BIcon.std("statusNumeric.png");
    public BNanoStatusNumeric(double value, BStatus newStatus) { super(value, newStatus); }

    public BNanoStatusNumeric(double value) { super(value); }

    public BNanoStatusNumeric()
    {
    }
    
    /**
     * Context facet key that holds the caption. When it is absent, valueToString falls back to
     * plain double formatting. Its string value is also the first part of the outputFormatters
     * cache key.
     */
    private static final String NANO_FORMAT_ATTRIB = "nano_attr_caption";
    /**
     * Facet key for the converted unit. valueToString adds it only when unit conversion yields a
     * different unit, and valueValueToString and getDisplayUnit prefer it over "units".
     */
    private static final String FACET_NAME_DESIRED_UNITS = "desiredUnits";

    /**
     * Script text produced by a translated units block. getUnit searches the built format for it
     * to tell whether the caption shows a unit.
     */
    public static final BFormat FORMAT_FOR_DISPLAY_UNIT = BFormat.make("%getDisplayUnit%");
    /**
     * Evaluated against this object by getUnit to read the ordinal of the parent's units slot
     * value.
     */
    public static final BFormat FORMAT_FOR_UNIT_ORDINAL = BFormat.make("%parent.units.value.ordinal%");

    /**
     * Override base BStatusNumeric method to allow check for containment in client-side local component space leasing as needed.
     * @param context If a context containing a caption facet is provided, the caption format will be used if defined
     */
    public String valueToString(Context context)
    {
        double value = getValue();
        // With no context or no caption facet, the value is formatted exactly as a plain double.
        if ((context == null) || (context.getFacet(NANO_FORMAT_ATTRIB) == null))
        {
            return BDouble.toString(value, context);
        }
        BComponent parentComponent = getParentComponent();
        if (null != parentComponent)
        {
            BComponentSpace componentSpace = parentComponent.getComponentSpace();
            if (null != componentSpace)
            {
                // A parent held in a proxy component space is leased before the caption reads its
                // slots. Parents in other spaces are read as they are.
                if (componentSpace.isProxyComponentSpace())
                {
                    parentComponent.lease(1);
                }
            }
        }
        String valueString = "";
        // Allow for 2 iterations of formatter creation if formatter found to be "broken"
        for (int retries = 0; retries < 2; retries++)
        {
            // Makes at most two passes. If the first result contains "%err:", the cached format is
            // dropped and rebuilt from the caption on the second pass. If the second pass fails
            // too, its output is returned with the error text included.
            BFormat outputFormat = getOutputFormatter(context);
            if (outputFormat == null)
            {
                // Returning base value as no caption / formatter defined
                return BDouble.toString(value, context);
            }
            // getUnit may return a unit decoded from the parent's units slot in place of the
            // context's "units" facet.
            BUnit unit = getUnit(context);
            // don't show units with the value since we will have in format caption

            BFacets facets = BFacets.make("showUnits", BBoolean.FALSE);
            if (unit != null)
            {
                facets = BFacets.make(facets, BFacets.make("units", unit));
                // The conversion setting starts from the runtime default and is overridden by the
                // context's "unitConversion" facet. Zero means no conversion, so no desired unit
                // is added. When the conversion maps the unit to a different one, that unit is
                // stored under desiredUnits for valueValueToString to convert into.
                int convert = Nre.unitConversion;
                convert = context.getFacets().geti("unitConversion", convert);
                if (convert != 0)
                {
                    BUnitConversion conversion = BUnitConversion.make(convert);
                    BUnit desiredUnit = conversion.getDesiredUnit(unit);
                    if (desiredUnit != unit)
                    {
                        facets = BFacets.make(facets, BFacets.make(FACET_NAME_DESIRED_UNITS, desiredUnit));
                    }
                }
            }
            // The extra facets are layered over the caller's context. The scripts the format
            // invokes, such as valueValueToString and getDisplayUnit, therefore see showUnits
            // false plus the chosen units and desired units.
            Context unitNoShowContext = new BasicContext(context, facets);
            valueString = outputFormat.format(this, unitNoShowContext);
            // Check for NOT FOUND broken attribute/slot/property in format
            if (valueString.contains("%err:"))
            {
                // Evicting the entry forces getOutputFormatter to translate the caption again,
                // which resolves slot names against the parent's current properties.
                removeOutputFormatter(context);
            }
            else
            {
                return valueString;
            }
        }
        // Reached only when both passes produced "%err:" output.
        return valueString; // Return last attempt
    }

    /**
     * Formats only the numeric value (without units), honouring the precision, units, desired units,
     * radix, separator and sign facets of the context.
     * @param context the context to be used
     * @return the VALUE STRING of the value
     */
    public String valueValueToString(Context context)
    {
        // Defaults used when the context is null or lacks a facet: two decimal places, base 10, no
        // separators, no forced sign and no unit conversion.
        int prec = 2;
        int radix = 10;
	    boolean showSeparators =  false;
        boolean forceSign =  false;
        BUnit unit = null;
        BUnit desiredUnit = null;
        double value = getValue();

        if (context != null)
        {
            BNumber precisionFacet = (BNumber)context.getFacet("precision");
            if (precisionFacet != null)
            {
                prec = precisionFacet.getInt();
            }
            unit = (BUnit)context.getFacet("units");
            desiredUnit = (BUnit)context.getFacet(FACET_NAME_DESIRED_UNITS);
            if (desiredUnit == null)
            {
                // With no desired unit the value stays in its own unit, because the conversion
                // test below then sees two equal units.
                desiredUnit = unit;
            }
            BNumber radixFacet = (BNumber)context.getFacet("radix");
            if (radixFacet != null)
            {
                radix = radixFacet.getInt();
            }
	        showSeparators = context.getFacets().getb("showSeparators", showSeparators);
            forceSign = context.getFacets().getb("forceSign", forceSign);

        }

        // Converts only when a unit is known and the desired unit differs from it.
        if ((unit != null) && (unit != desiredUnit))
        {
            value = unit.convertTo(desiredUnit, value);
        }

        String s = "";
        // Infinities and NaN get fixed text before any radix or decimal handling, because the
        // integer casts below cannot represent them.
        if (value == Double.POSITIVE_INFINITY)
        {
            s += "+inf";
        }
        else if (value == Double.NEGATIVE_INFINITY)
        {
            s += "-inf";
        }
        else if (Double.isNaN(value))
        {
            s += "nan";
        }
        else if (radix != 10)
        {
            // return using the specified radix
            if ((long)Math.abs(value) >= 9007199254740992L)
            {
                // Magnitudes at or above 9007199254740992 (2^53) go through BigDecimal to
                // BigInteger. The whole part is printed in the radix, with a leading minus sign
                // for negatives.
                BigInteger number = BigDecimal.valueOf(value).toBigInteger();
                s += number.toString(radix);
            }
            else if ((long)Math.abs(value) >= 0x7FFFFFFF)
            {
                // at least 32 bits, so use round to long
                if (radix == 2)
                {
                    // Magnitudes from 0x7FFFFFFF up to that limit are truncated to long. Radixes
                    // 2, 8 and 16 use the unsigned Long forms, which print negatives as two's
                    // complement, while other radixes print a minus sign. Precision is ignored in
                    // every non-decimal radix.
                    s += Long.toBinaryString((long)value);
                }
                else if (radix == 8)
                {
                    s += Long.toOctalString((long)value);
                }
                else if (radix == 16)
                {
                    s += Long.toHexString((long)value);
                }
                else
                {
                    s += Long.toString((long)value, radix);
                }
            }
            else // 32 bits only
            {
                if (radix == 2)
                {
                    // Smaller magnitudes are truncated to int with the same split. For example, -3
                    // in radix 16 gives "fffffffd", 10.7 in radix 16 gives "a", and -3 in radix 3
                    // gives "-10".
                    s += Integer.toBinaryString((int)value);
                }
                else if (radix == 8)
                {
                    s += Integer.toOctalString((int)value);
                }
                else if (radix == 16)
                {
                    s += Integer.toHexString((int)value);
                }
                else
                {
                    s += Integer.toString((int)value, radix);
                }
            }
        }
        else
        {
            // format as a decimal with the specified number of places
            if (Math.IEEEremainder(value, 1.0) == 0.0)
            {
                // For whole numbers, addForcedSign supplies any "+" and DecimalFormat supplies any
                // minus sign. Magnitudes at or above 2^53 switch to scientific notation, so 1e17
                // prints as "1E17".
                s += addForcedSign(forceSign, value);
                boolean useScientificNotation = ((long)Math.abs(value) >= 9007199254740992L);
                s += getValueFormatter(prec, showSeparators, useScientificNotation, context).format(value);
            }
            else
            {
                s += addForcedSign(forceSign, value);
                // Fractional values always use the fixed-point pattern, so precision rounds them:
                // 3.14159 with precision 2 gives "3.14".
                s += getValueFormatter(prec, showSeparators, false, context).format(value);
            }
        }

        return s;
    }

    public String getDisplayUnit(Context context)
    {
        // The context is dereferenced without a check, so it must not be null. A desired unit wins
        // whenever it is present. If that desired unit is the null unit, the result is empty text
        // rather than the plain unit's symbol.
        BUnit desiredUnit = (BUnit)context.getFacet(FACET_NAME_DESIRED_UNITS);
        BUnit unit = (BUnit)context.getFacet("units");
        if(desiredUnit != null) {
            return (!desiredUnit.isNull()) ? desiredUnit.getSymbol(context) : "";
        } else if(unit != null) {
            return (!unit.isNull()) ? unit.getSymbol(context) : "";
        }

        return "";
    }

    public BUnit getUnit(Context context)
    {


        // Returns null for a null context. Otherwise it uses the context's "units" facet, treating
        // the null unit as absent. When the caption shows a unit, the parent's units ordinal is
        // mapped through BUnitMap instead, and a non-null result from that mapping takes
        // precedence.
        BUnit niagaraUnit = null;
        BUnit nanoUnit = null;
        BUnit unit = null;
        if (context != null)
        {
            niagaraUnit = (BUnit) context.getFacet("units");
            if(niagaraUnit != null && niagaraUnit.isNull()) {
                niagaraUnit = null;
            }

            // This call may build and cache the caption format, and register its triggers, before
            // valueToString asks for it.
            BFormat outputFormat = getOutputFormatter(context);
            if(outputFormat != null && outputFormat.getFormat().contains(FORMAT_FOR_DISPLAY_UNIT.getFormat())) {
                try {
                    // Any failure, including evaluation text that does not parse as an integer,
                    // leaves nanoUnit null so the context unit is used.
                    Integer ordinal = Integer.valueOf(FORMAT_FOR_UNIT_ORDINAL.format(this));
                    nanoUnit = BUnitMap.getNiagaraUnit(ordinal);
                } catch (Exception e) {
                    nanoUnit = null;
                }
            }

            unit = (null != nanoUnit) ? nanoUnit : niagaraUnit;
        }

        return unit;
    }

    /**
     * Returns "+" only for strictly positive values when the sign is forced. Zero, negatives and
     * NaN get nothing, because DecimalFormat writes the minus sign itself.
     */
    static String addForcedSign(boolean forceSign, double value)
    {
        return (forceSign && (value > 0.0)) ? "+" : "";
    }

    //region Value String Formatter Utilities

    /**
     * Get a copy of the cached DecimalFormat instance for formatting the value,
     * creating it for the given precision, separators, notation and language if needed.
     */
    static DecimalFormat getValueFormatter(int precision,
                                            boolean showSeparators,
                                            boolean useScientificNotation,
                                            Context cx)
    {
        String userLang = Context.getLanguageTag(cx);
        // The cache key concatenates all four inputs. For example, precision 2, separators on,
        // fixed notation and language "en" give "2truefalseen".
        String key = "" + precision + showSeparators + useScientificNotation + userLang;
        DecimalFormat formatter = valueFormatters.get(key);
        if (formatter == null)
        {
            StringBuilder pattern = new StringBuilder(16);
            if(useScientificNotation)
            {
                // The scientific pattern ignores precision and separators, although both are still
                // part of the cache key.
                pattern.append("0.###############E0");
            }
            else
            {
                if(showSeparators)
                {
                    pattern.append("#,##0");
                }
                else
                {
                    pattern.append("#0");
                }

                // Precision 2 with separators builds "#,##0.00", so 1234.5 formats as "1,234.50".
                // A precision of zero or less adds no fraction digits.
                if(precision > 0)
                {
                    pattern.append('.');
                    for(int i = 0; i < precision; i++)
                    {
                        pattern.append('0');
                    }
                }
            }

            // An empty language tag uses the default locale's symbols. Otherwise the tag's locale
            // decides the decimal and grouping characters.
            if(!userLang.equals(""))
            {
                formatter = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.forLanguageTag(userLang)));
            }
            else
            {
                formatter = new DecimalFormat(pattern.toString());
            }

            // Two threads that miss at the same time may each build a formatter; the later put
            // just replaces an equivalent one.
            valueFormatters.put(key, formatter);
        }

        // A DecimalFormat is not safe for threads, so each caller formats with its own copy.
        return (DecimalFormat) formatter.clone();
    }


    /**
     * Remove BFormat instance for formatting the display text.
     * This is done if called BFormat is determined to be "broken"
     */
    private void removeOutputFormatter(Context cx)
    {
        // Builds the key exactly as getOutputFormatter does: caption, "@", then the parent's
        // handle ord or debug string. The two must stay in step, or eviction misses the cached
        // entry.
        String nanoFormatString = (cx != null) ? cx.getFacets().gets(NANO_FORMAT_ATTRIB, null) : null;
        BComplex parent = getParent();
        if (nanoFormatString != null && !nanoFormatString.isEmpty() && parent != null)
        {
            String key = nanoFormatString + "@" + ((parent instanceof BComponent) ? ((BComponent)parent).getHandleOrd().toString() : parent.toDebugString());
            outputFormatters.remove(key);
        }
    }

    /**
     * Get the BFormat instance for formatting the display text, cached in outputFormatters
     */
    private BFormat getOutputFormatter(Context cx)
    {
        String nanoFormatString = (cx != null) ? cx.getFacets().gets(NANO_FORMAT_ATTRIB, null) : null;
        BComplex parent = getParent();
        if (nanoFormatString == null || nanoFormatString.isEmpty() || parent == null)
        {
            return null;
        }
        // The key includes the parent as well as the caption, giving one format per host
        // component, because slot resolution depends on that parent's properties.
        String key = nanoFormatString + "@" + ((parent instanceof BComponent) ? ((BComponent)parent).getHandleOrd().toString() : parent.toDebugString());
        BFormat outputFormat = outputFormatters.get(key);
        if (outputFormat == null)
        {
            int processingIndex = 0;
            String outputFormatString = "";
            Property inParentProperty = getPropertyInParent();
            // Scans the caption left to right. Text outside braces is copied unchanged, and each
            // {...} block is replaced by its translated script.
            while (processingIndex < nanoFormatString.length())
            {
                int scriptStart = nanoFormatString.indexOf('{', processingIndex);
                if (scriptStart == -1)
                {
                    outputFormatString += nanoFormatString.substring(processingIndex);
                    processingIndex = nanoFormatString.length();
                }
                else
                {
                    // A '{' with no later '}' ends the scan. Everything from processingIndex
                    // onward is dropped, including any literal text before that brace.
                    int scriptEnd = nanoFormatString.indexOf('}', scriptStart);
                    if (scriptEnd > -1)
                    {
                        String script = nanoFormatString.substring(scriptStart, scriptEnd + 1);
                        String niagaraScript = "";
                        // Splits a block into prefix, slot name and suffix; "{slot:T=<this> C}"
                        // yields "T=", "this" and " C". A block that does not match leaves all
                        // three equal to the whole block, which then goes through the default case
                        // as a slot name.
                        String regex = "\\{slot:(.*?)<(.*?)>(.*?)\\}";
                        String prefix = script.replaceAll(regex, "$1");
                        String slotName = script.replaceAll(regex, "$2");
                        String suffix = script.replaceAll(regex, "$3");

                        Property property = null;
                        switch(slotName) {
                            case "this":
                                // The value itself becomes "%valueValueToString%" between the
                                // prefix and the suffix.
                                niagaraScript = prefix + "%valueValueToString%" + suffix;
                                break;
                            case "units":
                                // The unit text comes from getDisplayUnit. The parent's units
                                // property is looked up only so it can be registered as a trigger
                                // below.
                                niagaraScript = prefix + "%getDisplayUnit%" + suffix;
                                property = null != parent ? parent.getProperty(slotName) : null;
                                break;
                            default:
                                // Other names are looked up on the parent first, then among its
                                // BNanoExtension children. The first extension that has the
                                // property ends the search, whether or not a host property is
                                // found for it.
                                property = null != parent ? parent.getProperty(slotName) : null;
                                if(property == null && null != parent) {
                                    BNanoExtension[] extensions = ((BComponent) parent).getChildren(BNanoExtension.class);
                                    for(BNanoExtension extension : extensions) {
                                        Property extProperty = extension.getProperty(slotName);
                                        if(extProperty != null) {
                                            // A host name reported by the extension is used
                                            // directly. Otherwise the host's dynamic properties
                                            // are matched by prefix, and the match's name replaces
                                            // slotName.
                                            slotName = extension.getPropertyNameOnHost(extProperty);
                                            if(slotName != null) {
                                                property = parent.getProperty(slotName);
                                                break;
                                            }
                                            property = searchExtensionPropertyOnHost(parent, extProperty);
                                            if(property != null)
                                                slotName = property.getName();
                                            break;
                                        }
                                    }


                                }

                                // A property is referenced only when its type access equals 7. For
                                // example, a status-valued slot "temp" becomes
                                // "%parent.temp.valueToString%". In every other case the whole
                                // block, prefix and suffix included, becomes empty text.
                                if(property != null && property.getTypeAccess() == 7) {
                                    niagaraScript = "parent." + slotName;
                                    if(property.getType().is(BStatusValue.TYPE)) {
                                        niagaraScript +=  ".valueToString";
                                    }
                                } else {
                                    niagaraScript = "";
                                }

                                if(!niagaraScript.isEmpty())
                                    niagaraScript = prefix + '%' + niagaraScript + '%' + suffix;

                                break;
                        }
                        // Referenced parent slots, except the value itself, are registered on a
                        // BNanoBaseComponent parent under this object's name in the parent. This
                        // happens only when the format is built, that is, on a cache miss.
                        if(!niagaraScript.isEmpty() && !slotName.equals("this") && parent instanceof BNanoBaseComponent && property != null)
                            ((BNanoBaseComponent)parent).addTriggerProperty(property.getName(),inParentProperty.getName(), cx);

                        String literalsBeforeScript = nanoFormatString.substring(processingIndex, scriptStart);
                        outputFormatString += literalsBeforeScript + niagaraScript;
                        processingIndex = scriptEnd + 1;
                    }
                    else
                    {
                        processingIndex = nanoFormatString.length();
                    }
                }
            }
            // The built format is cached even when some blocks resolved to nothing. Only "%err:"
            // output seen by valueToString evicts it.
            outputFormat = BFormat.make(outputFormatString);
            outputFormatters.put(key, outputFormat);
        }
        return outputFormat;
    }

    /**
     * Utility to search for dynamic properties on nanohost that effectively represent a property in a previously consumed nano extension.
     * The data format of the initial discovery may have modified the slot property name, so a 'fuzzy' match is done:
     * a dynamic property on the host matches if its name is the extension property name with a prefix "e<n>_"
     * (n being the containing extension instance id), optionally followed by further characters.
     *
     * @param parent the component that is the parent of this NanoStatusNumeric.
     * @param propInExtension property in extension (i.e. "bo24")
     * @return the property, or null if none found.
     */
    public Property searchExtensionPropertyOnHost(BComplex parent, Property propInExtension) {
        String propNameInExtension = propInExtension.getName();
        Property[] properties = parent.getDynamicPropertiesArray();
        for (Property property : properties) {
            // Matches "e", exactly one digit, "_", then the extension name and any tail, so "bo24"
            // matches "e3_bo24" and "e3_bo24x" but not "e12_bo24". The extension name is taken as
            // literal text.
            if (property.getName().matches("e\\d_" + Pattern.quote(propNameInExtension) + ".*")) {
                return property;
            }
        }
        return null;
    }


    /**
     * Both caches are static and shared by every instance. valueFormatters entries are never
     * removed, and outputFormatters entries are removed only by removeOutputFormatter.
     */
    private static Map<String, DecimalFormat> valueFormatters = new ConcurrentHashMap<String, DecimalFormat>();
    private static Map<String, BFormat> outputFormatters = new ConcurrentHashMap<String, BFormat>();
    //endregion

    private static Map<BComponent,Map<Property,List<Property>>> dependentProperties = new HashMap<BComponent,Map<Property,List<Property>>>();
}
