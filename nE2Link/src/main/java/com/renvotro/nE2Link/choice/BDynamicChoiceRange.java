package com.renvotro.nE2Link.choice;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;
import java.util.function.Function;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BIEnum;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.InvalidEnumException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;

/**
 * Dynamic choice range is a set of keys, and tags that are used to display to the user. Note that tags names must be
 * unique.
 */
@NiagaraType
public final class BDynamicChoiceRange extends BSimple {

    public static final Logger LOGGER = Logger.getLogger("nE2Link");

    static final BSimple[] noKeys = new BSimple[0];
    static final String[] noTags = new String[0];
    static final HashMap<BSimple, String> noByKey = new HashMap<>();
    static final HashMap<String, BSimple> noByTag = new HashMap<>();
    static final String FACET_DISPLAY_NAME_INVALID_KEY = "displayNameInvalidKey";
    static final String LEX_KEY_DYNAMIC_CHOICE = "DynamicChoice.";
    static final String LEX_KEY_EMPTY_DYNAMIC_CHOICE = "DynamicChoice.empty";
    static final String OWNER_PERSISTENT_ID_TAG = "opId";
    static final String OWNER_SLOT_ID_TAG = "osId";
    static final String ID_TAG = "id";

    public static final String FACET_NAME_LEXICON = "lexicon";

    /**
     * Boolean facet, if true display Dynamic Choice Range as boolean.
     */
    public static final String FACET_NAME_RANGE_AS_SUBFORM = "rangeAsSubform";

    /**
     * Facet value string for booleanRange nano type.
     */
    public static final String FACET_VALUE_NANO_TYPE_BOOLEAN = "booleanRange";

    /**
     * Facet value string for multistateRange nano type.
     */
    public static final String FACET_VALUE_NANO_TYPE_MULTISTATE = "multistateRange";

    private static final String DEFAULT_DISPLAY_NAME_INVALID_KEY = "null";

    private static final String DEFAULT_LEXICON_NAME = "nE2Link";

    /**
     * A null dynamic choice range with display name "null".
     */
    public static final BDynamicChoiceRange NULL = new BDynamicChoiceRange(null, -1, null, noByKey, noByTag, noKeys,
            DEFAULT_DISPLAY_NAME_INVALID_KEY, 0, BFacets.DEFAULT);

    /**
     * A null dynamic choice range with display name "null".
     */
    public static final BDynamicChoiceRange DEFAULT = new BDynamicChoiceRange(null, -1, null, noByKey, noByTag, noKeys,
            DEFAULT_DISPLAY_NAME_INVALID_KEY, 0, BFacets.DEFAULT);

    private final HashMap<BSimple, String> byKey;
    private final HashMap<String, BSimple> byTag;
    private final BSimple[] keys;
    private final String ownerPersistentId;
    private final int ownerSlotId;
    private final String id;
    private final String displayNameForInvalidKey;
    private final BFacets options;
    /**
     * These are lazily filled caches, written by asFacets.
     */
    private BFacets booleanFacets;
    private BFacets enumFacets;
    private final int flags;
    private final String lexicon;

    /**
     * These are lazy caches for encodeToString and toString.
     */
    private String encodedString;
    private String toString;
    private int hashCode = -1;

    /**
     * Compare two BSimple keys (String, Boolean, Double, Long) in an ascending manner.<br>
     * Keys convertible to numbers are compared numerically and sort before the other keys, which are compared as
     * strings. Fails if neither comparison is possible.
     */
    static Comparator<BSimple> compareKeysAscending = (key1, key2) -> {
        // Null keys sort before all others, and two nulls compare equal.
        if (key1 == null && key2 == null) {
            return 0;
        } else if (key1 == null && key2 != null) {
            return -1;
        } else if (key1 != null && key2 == null) {
            return 1;
        }

        // check all possible combinations of BStrings and BDoubles - returns a comparison result on the first valid
        BigDecimal keyDec1 = BDynamicChoice.keyToBigDecimal(key1);
        BigDecimal keyDec2 = BDynamicChoice.keyToBigDecimal(key2);
        // The string form is taken only for keys that have no numeric value.
        String keyStr1 = keyDec1 == null ? BDynamicChoice.keyToString(key1) : null;
        String keyStr2 = keyDec2 == null ? BDynamicChoice.keyToString(key2) : null;

        if (keyDec1 != null && keyDec2 != null)
            return keyDec1.compareTo(keyDec2);
        else if (keyStr1 != null && keyStr2 != null)
            return keyStr1.compareTo(keyStr2);
        else if (keyDec1 != null && keyStr2 != null)
            return -1;
        else if (keyDec2 != null && keyStr1 != null)
            return 1;

        // This is reached only when a key has neither a numeric nor a string form.
        throw new IllegalStateException(String.format("not possible to compare key '%s' with key '%s'.", key1, key2));
    };

    /**
     * Maps a key to its plain Java value so it can go into a SerializableForm. Types other than
     * Double, Long, String and Boolean, such as BInteger, yield null.
     */
    static Function<BSimple, Object> simpleToObject = simple -> {
        if (simple.getType().is(BDouble.TYPE))
            return ((BDouble) simple).getDouble();
        else if (simple.getType().is(BLong.TYPE))
            return ((BLong) simple).getLong();
        else if (simple.getType().is(BString.TYPE))
            return ((BString) simple).getString();
        else if (simple.getType().is(BBoolean.TYPE))
            return ((BBoolean) simple).getBoolean();
        else if (simple.getType().is(BInteger.TYPE))
            return ((BInteger) simple).getInt();
        else
            return null;
    };

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BDynamicChoiceRange.class);

///////////////////////////////////////////////////////////////
// Constructor
///////////////////////////////////////////////////////////////

    /**
     * Construct an empty dynamic choice range with the given id.
     *
     * @param id          optional topic to be used as prefix of tags in the lexicon, if non-empty
     */
    public static BDynamicChoiceRange make(String id) {
        return make(null, -1, id, noKeys, noTags, DEFAULT_DISPLAY_NAME_INVALID_KEY, 0);
    }

    /**
     * @param ownerPersistentId The persistent BId of this BDynamicChoiceRange owner, if available, or null. E.g. the
     *                          driver device instance that will use the point, or a driver device template, or a network
     *                          instance that will use this..
     * @param ownerSlotId       the slot number of this BDynamicChoiceRange owner
     * @param id                optional topic to be used as prefix of tags in the lexicon, if non-empty
     * @param keys              The array contains all keys for the points.
     *                          The array must not contain duplicate values.
     * @param tags              The array contains all tags (display names) for the points
     * @param nameForInvalidKey the display name for invalid display tag index
     */
    public static BDynamicChoiceRange make(String ownerPersistentId, int ownerSlotId, String id, Object[] keys, String[] tags, String nameForInvalidKey) {
        return make(ownerPersistentId, ownerSlotId, id, keys, tags, nameForInvalidKey, 0, (BFacets) null);
    }

    /**
     * Construct a dynamic choice range with specified keys and tags.
     *
     * @param ownerPersistentId The persistent BId of this BDynamicChoiceRange owner, if available, or null. E.g. the
     *                          driver device instance that will use the point, or a driver device template, or a network
     *                          instance that will use this..
     * @param ownerSlotId       the slot number of this BDynamicChoiceRange owner
     * @param id                optional topic to be used as prefix of tags in the lexicon, if non-empty
     * @param keys              The array contains all keys for the points.
     *                          The array must not contain duplicate values.
     * @param tags              The array contains all tags (display names) for the points
     * @param nameForInvalidKey the display name for invalid display tag index
     * @param flags             To set flags see {@link Flags} for specific flags
     */
    public static BDynamicChoiceRange make(String ownerPersistentId, int ownerSlotId, String id, Object[] keys,
                                           String[] tags, String nameForInvalidKey, int flags) {
        return make(ownerPersistentId, ownerSlotId, id, keys, tags, nameForInvalidKey, flags, (BFacets) null);
    }

    /**
     * Construct a dynamic choice range with specified keys and tags.
     *
     * @param ownerPersistentId The persistent BId of this BDynamicChoiceRange owner, if available, or null. E.g. the
     *                          driver device instance that will use the point, or a driver device template, or a network
     *                          instance that will use this..
     * @param ownerSlotId       the slot number of this BDynamicChoiceRange owner
     * @param id                optional topic to be used as prefix of tags in the lexicon, if non-empty
     * @param keys              The array contains all keys for the points.
     *                          The array must not contain duplicate values.
     * @param tags              The array contains all tags (display names) for the points
     * @param nameForInvalidKey the display name for invalid display tag index
     * @param flags             To set flags see {@link Flags} for specific flags
     * @param lexiconModuleName the name of the lexicon module to use for this BDynamicChoiceRange
     */
    public static BDynamicChoiceRange make(String ownerPersistentId, int ownerSlotId, String id, Object[] keys,
                                           String[] tags, String nameForInvalidKey, int flags, String lexiconModuleName) {

        // A null or empty module name leaves the options empty, so the default lexicon is used.
        if ((lexiconModuleName == null) || lexiconModuleName.isEmpty())
            return make(ownerPersistentId, ownerSlotId, id, keys, tags, nameForInvalidKey, flags,
                    (BFacets) null);
        else
            return make(ownerPersistentId, ownerSlotId, id, keys, tags, nameForInvalidKey, flags,
                    BFacets.make(FACET_NAME_LEXICON, lexiconModuleName));
    }

    /**
     * Construct a dynamic choice range with specified keys, tags and options.
     *
     * @param ownerPersistentId The persistent BId of this BDynamicChoiceRange owner, if available, or null. E.g. the
     *                          driver device instance that will use the point, or a driver device template, or a network
     *                          instance that will use this..
     * @param ownerSlotId       the slot number of this BDynamicChoiceRange owner
     * @param id                optional topic to be used as prefix of tags in the lexicon, if non-empty
     * @param keys              The array contains all keys for the points.
     *                          The array must not contain duplicate values.
     * @param tags              The array contains all tags (display names) for the points
     * @param displayNameForInvalidKey the display name for invalid display tag index
     * @param flags             the flags of this range, see {@link Flags}
     * @param options Facets with the field key "lexicon"
     */
    private static BDynamicChoiceRange make(String ownerPersistentId, int ownerSlotId, String id, Object[] keys,
                                            String[] tags, String displayNameForInvalidKey, int flags, BFacets options) {
        // Missing arguments become empty defaults so the loop and the constructor never see null
        // arrays.
        if (options == null) options = BFacets.DEFAULT;

        if (keys == null) {
            keys = noKeys;
        }

        if (tags == null) {
            tags = noTags;
        }

        if (displayNameForInvalidKey == null) {
            displayNameForInvalidKey = DEFAULT_DISPLAY_NAME_INVALID_KEY;
        }

        HashMap<BSimple, String> byKey = new HashMap<>();
        HashMap<String, BSimple> byTag = new HashMap<>();
        ArrayList<BSimple> sortedKeyList = new ArrayList<>();

        // If the id is set to the calendar range, add the key to the tag to ensure uniqueness
        boolean isCalendar = "calendars".equals(id);

        for (int i = 0; i < keys.length; i++) {
            BSimple key = makeKeyFromObject(keys[i]);

            // Calendar tags get "_" plus the key appended so that equal names stay unique. The
            // endsWith check stops an encoded, already suffixed tag from being suffixed again when
            // it is decoded and rebuilt.
            String tag = (isCalendar && !(tags[i].endsWith("_" + key))) ?
                    SlotPath.escape(tags[i] + "_" + key) : SlotPath.escape(tags[i]);

            // Duplicates are checked after escaping, so two raw tags that escape to the same text
            // collide here.
            if (byKey.get(key) != null)
                throw new IllegalArgumentException("Duplicate key[" + i + "]: " + "Tag " + tag + "= Key " + key);
            if (byTag.get(tag) != null)
                throw new IllegalArgumentException("Duplicate tag[" + i + "]: " + "Tag " + tag + "= Key " + key);

            byKey.put(key, tag);
            byTag.put(tag, key);
            sortedKeyList.add(key);
        }

        // Keys are stored in ascending order. getKeys, toString and encodeToString all use this
        // order, not the order the caller passed.
        sortedKeyList.sort(compareKeysAscending);

        // intern() may return an existing equal instance instead of this new one, so identity is
        // not guaranteed per call.
        return (BDynamicChoiceRange) new BDynamicChoiceRange(ownerPersistentId, ownerSlotId, id, byKey, byTag,
                sortedKeyList.toArray(new BSimple[]{}), displayNameForInvalidKey, flags, options).intern();
    }

    private BDynamicChoiceRange(String ownerPersistentId, int ownerSlotId, String id,
                                HashMap<BSimple, String> byKey, HashMap<String, BSimple> byTag, BSimple[] sortedKeyList,
                                String displayNameForInvalidKey, int flags, BFacets options) {
        // Null ids are stored as empty strings, so the getters never return null and
        // encodeToString leaves those tags out.
        this.ownerPersistentId = ownerPersistentId != null ? ownerPersistentId : "";
        this.ownerSlotId = ownerSlotId;
        this.id = id != null ? id : "";
        this.displayNameForInvalidKey = displayNameForInvalidKey;

        this.flags = flags;
        this.options = options;
        this.byKey = byKey;
        this.byTag = byTag;
        this.keys = sortedKeyList;

        String lex = options.gets(FACET_NAME_LEXICON, null);
        this.lexicon = lex == null ? DEFAULT_LEXICON_NAME : lex;
    }

    /**
     *
     * @param key Object
     */
    public static BSimple makeKeyFromObject(Object key) {
        // A null key returns null here instead of throwing, despite the message below.
        if (key == null) {
            return null;
        }

        if (key instanceof Double) {
            return BDouble.make((Double) key);
        } else if (key instanceof Long) {
            return BLong.make((Long) key);
        } else if (key instanceof String) {
            return BString.make((String) key);
        } else if (key instanceof Boolean) {
            return BBoolean.make((Boolean) key);
        } else if (key instanceof Integer) {
            return BInteger.make((Integer) key);
        } else if (key instanceof java.math.BigInteger) {
            // A BigInteger key is kept as its decimal string, so digits beyond the range of long
            // or double are not lost.
            return BString.make(key.toString());
        } else if (key instanceof BDouble || key instanceof BLong || key instanceof BString || key instanceof BBoolean
                || key instanceof BInteger) {
            return (BSimple) key;
        } else {
            throw new IllegalArgumentException("Key for BDynamicChoiceRange must be != null and of type Double, Boolean, " +
                    "Integer or String");
        }
    }

    private static BDouble makeDoubleKey(BSimple key) {
        BDouble dblKey = null;

        // Only boolean keys map to 0.0 and 1.0; any other key gives null.
        if (BBoolean.FALSE.equals(key)) {
            dblKey = BDouble.make(0.0);
        } else if (BBoolean.TRUE.equals(key)) {
            dblKey = BDouble.make(1.0);
        }

        return dblKey;
    }

    /**
     * Reads the editable flag of a "labels" choice from its serialized form, if present.
     *
     * @param serializedDynamicChoice SerializableForm
     * @param choiceId                String
     * @return boolean
     */
    private static boolean isEditable(SerializableForm serializedDynamicChoice, String choiceId) {
        // Choices whose id does not contain "labels" are always editable.
        if (!choiceId.contains("labels")) {
            return true;
        }

        // Index 6 exists only when getSerializableForm was called with createReadOnlyInfo set.
        // Older or shorter forms count as editable.
        if (serializedDynamicChoice.data.length > 6)
            return ((boolean) serializedDynamicChoice.data[6]);
        else
            return true;
    }

    /**
     *
     * @param serializedDynamicChoice SerializableForm
     * @param ownerPersistentId String
     * @return BDynamicChoiceRange
     */
    public static BDynamicChoiceRange parse(SerializableForm serializedDynamicChoice, String ownerPersistentId) {
        return parse(serializedDynamicChoice, ownerPersistentId, true);
    }

    /**
     *
     * @param serializedDynamicChoice SerializableForm
     * @param ownerPersistentId String
     * @param log boolean
     * @return BDynamicChoiceRange
     */
    public static BDynamicChoiceRange parse(SerializableForm serializedDynamicChoice, String ownerPersistentId, boolean log) {
        try {
            DataMarker marker = serializedDynamicChoice.marker;
            if (marker != DataMarker.DynamicChoice) {
                if (log)
                    LOGGER.severe(String.format("[DynamicChoiceRange.parse()]: Unexpected Data type: Expected marker: '%s', " +
                                    "Received marker: '%s'.\n" +
                                    "Skipping data processing.",
                            DataMarker.SlotsValuesData, marker));
                return null;
            }

            if (ownerPersistentId == null) ownerPersistentId = "";

            // The owner slot id travels as one unsigned byte, and 255 stands for -1 (no owner
            // slot). This matches the byte cast in getSerializableForm.
            int ownerIndex = Byte.toUnsignedInt((byte) serializedDynamicChoice.data[0]);
            if (ownerIndex == 255) ownerIndex = -1;
            String id = (String) serializedDynamicChoice.data[1];
            String displayNameForInvalidKey = (String) serializedDynamicChoice.data[2];

            // A non-Array field gives null, which make turns into an empty range.
            Object[] keys = serializedDynamicChoice.data[3] instanceof Array ? ((Array) serializedDynamicChoice.data[3]).array() : null;
            String[] displayNames = serializedDynamicChoice.data[4] instanceof Array ? (String[]) ((Array) serializedDynamicChoice.data[4]).array() : null;
            // A non-editable "labels" choice gets Flags.READONLY; every other choice gets 0.
            int flags = isEditable(serializedDynamicChoice, id) ? 0 : Flags.READONLY;

            // data[5] is not read here; the owner id comes from the argument instead.
            return BDynamicChoiceRange.make(ownerPersistentId, ownerIndex, id, keys, displayNames, displayNameForInvalidKey, flags);
        } catch (Exception e) {
            // Every failure is logged (if asked) and returns null rather than throwing.
            if (log)
                LOGGER.severe(String.format("[DynamicChoiceRange.parse()]: Failed to parse dynamic choice data. " +
                                "Skipping data processing.\n" +
                                "Exception: %s\n" +
                                "Stacktrace: %s",
                        e.getMessage(), e.getStackTrace()));
            return null;
        }
    }

    public String getLexiconModuleName() {
        return lexicon;
    }

///////////////////////////////////////////////////////////////
// Access
///////////////////////////////////////////////////////////////

    /**
     * Get array of keys (BSimple) from dynamic choice range.
     *
     * @return the keys to this choice as a BSimple
     * @see #getTag(BSimple)
     */
    public BSimple[] getKeys() {
        return keys;
    }

    /**
     * Does the choice contain a key like myBObject.isKey(BString.make("myChoiceTag"))
     *
     * @param key the key to look for
     * @return returns true if the key passed is in the choice
     */
    public boolean isKey(BSimple key) {
        return byKey.get(key) != null;
    }

    /**
     * @param key -- key of a supported type
     * @return returns true if the key passed is to this choice's range.keys
     */
    public boolean isKey(Object key) {
        // Unsupported key types count as absent instead of throwing.
        try {
            return isKey(makeKeyFromObject(key));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * @param key -- double key (or boolean key which will also be looked up as a double)
     * @return returns the tag of the key, or null
     */
    public String getTag(BSimple key) {
        String tag = byKey.get(key);
        if (tag == null) {
            // This lets a boolean key find the tag of a numeric key, e.g. TRUE finds the tag
            // stored under 1.0.
            tag = byKey.get(makeDoubleKey(key));
        }

        return tag;
    }

    /**
     * @param key -- double or boolean key (or boolean key which will also be looked up as a double)
     * @return returns the String tag associated with the key
     */
    public String getTag(Object key) {
        String tag = null;
        try {
            tag = getTag(makeKeyFromObject(key));
        } catch (IllegalArgumentException e) {
            // okay
        }

        return tag;
    }

    /**
     * @param key Object
     * @return String
     */
    public String getDisplayTag(Object key, Context cx) {
        try {
            return getDisplayTag(makeKeyFromObject(key), cx);
        } catch (IllegalArgumentException e) {
            // An unsupported key type is shown with the invalid-key name.
            return displayNameForInvalidKey;
        }
    }

    /**
     * @param key BSimple
     * @return String
     */
    public String getDisplayTag(BSimple key, Context cx) {
        // The lexicon module is the "lexicon" option if set, otherwise "nE2Link".
        Lexicon lex = Lexicon.make(lexicon, cx);

        if (key == null) {
            return displayNameForInvalidKey;
        }

        // A range with no keys shows the key's own text instead of the invalid-key name.
        if (byKey.size() == 0 && key != null)
            return key.toString(cx);

        String tag = byKey.get(key);
        if (tag == null && key instanceof BBoolean) {
            // if no tag is found for the boolean key, use the key as a double
            BDouble dblKey = makeDoubleKey(key);
            tag = byKey.get(dblKey);
        }

        // get the lexicon tag
        if (tag != null) {
            // Example: id "modes" and tag "Auto" give "DynamicChoice.modes.Auto"; an empty id
            // gives "DynamicChoice.Auto". Without a lexicon entry, the unescaped tag is shown.
            String lexKey = LEX_KEY_DYNAMIC_CHOICE +
                    (!getId().isEmpty() ? getId() + "." : "") + tag;

            String lexDisplayName = lex.get(lexKey, null);

            return lexDisplayName != null ? lexDisplayName : SlotPath.unescape(tag);
        }
        return displayNameForInvalidKey;
    }

    /**
     * @param tag String
     * @return There is a key that has this tag (true) or not (false)
     */
    public boolean isTag(String tag) {
        return byTag.get(tag) != null;
    }

    /**
     * @return the id, or the owner slot id if the id is empty
     */
    public String getGenuineId() {
        // An empty id falls back to the owner slot id, e.g. "-1" when there is no owner.
        return null != id && !id.isEmpty() ? id : String.valueOf(ownerSlotId);
    }

    /**
     * @return String
     */
    public String getOwnerPersistentId() {
        return ownerPersistentId;
    }

    /**
     * @return int
     */
    public int getOwnerSlotId() {
        return ownerSlotId;
    }

    /**
     * Id of this dynamic choice range.
     *
     * @return String
     */
    public String getId() {
        return id;
    }

    /**
     * The display name used for invalid keys.
     *
     * @return String
     */
    public String getDisplayNameForInvalidKey() {
        return displayNameForInvalidKey;
    }

    /**
     * @return int
     */
    public int getFlags() {
        return flags;
    }

    /**
     * @return boolean
     */
    public boolean isReadOnly() {
        return (getFlags() & Flags.READONLY) != 0;
    }

    /**
     * Constructor for a choice bound to this BDynamicChoiceRange.
     *
     * @param key The key for this BDynamicChoice.
     * @return BDynamicChoice
     */
    public BDynamicChoice getChoiceForKey(Object key) {
        return BDynamicChoice.make(key, this);
    }

    /**
     * Constructor for a choice bound to this BDynamicChoiceRange.
     *
     * @param key The key for this BDynamicChoice.
     * @return BDynamicChoice
     */
    public BDynamicChoice getChoiceForKey(BSimple key) {
        return BDynamicChoice.make(key, this);
    }

    /**
     * Constructor for a choice bound to this BDynamicChoiceRange.
     *
     * @param tag The tag for this BDynamicChoice.
     * @return BDynamicChoice
     */
    public BDynamicChoice getChoiceForTag(String tag) {
        // The tag must be given in its escaped form, as stored in byTag.
        if (byTag.get(tag) != null)
            return BDynamicChoice.make(byTag.get(tag), this);
        throw new InvalidEnumException(tag);
    }

    /**
     * @return BFacets optional facet "lexicon"
     */
    public BFacets getOptions() {
        return options;
    }

///////////////////////////////////////////////////////////////
// Utilities
///////////////////////////////////////////////////////////////

    /**
     * @param key Object
     * @return boolean
     */
    public static boolean isKeyEmpty(Object key) {
        // Only string keys can be empty; a numeric or boolean key never is.
        if (key == null)
            return true;
        if (key instanceof String)
            return ((String) key).isEmpty();
        if (key instanceof BString)
            return ((BString) key).getString().isEmpty();
        return false;
    }

    /**
     * @param key Object
     * @return boolean
     */
    public static boolean isKeyValid(Object key) {
        // Only String, Double and Boolean and their B types pass; Long, Integer and BigInteger
        // keys, which makeKeyFromObject accepts, are rejected here.
        if (key instanceof BString || key instanceof BDouble || key instanceof BBoolean)
            return true;
        if (key instanceof String || key instanceof Double || key instanceof Boolean)
            return true;
        return false;
    }

    /**
     * @param key Object
     */
    public static void validateKey(Object key) {
        if (key == null) {
            throw new IllegalArgumentException("Invalid null key: key= null");
        }

        if (!(isKeyValid(key))) {
            throw new IllegalArgumentException("Invalid key type: key= " + key + " [" + key.getClass() + "]");
        }
    }

    /**
     * @return int
     */
    public int length() {
        return keys.length;
    }

    /**
     * @return boolean
     */
    public boolean isNull() {
        // Null means no keys, whatever the id or owner.
        return keys.length == 0;
    }


///////////////////////////////////////////////////////////////
// Object
///////////////////////////////////////////////////////////////

    /**
     * @return int
     */
    @Override
    public int hashCode() {
        try {
            // The hash is cached lazily with -1 as the "not computed" marker, so a real hash of -1
            // is recomputed on each call. If encoding fails, the identity hash is used.
            if (hashCode == -1)
                hashCode = encodeToString().hashCode();
            return hashCode;
        } catch (Exception e) {
            return System.identityHashCode(this);
        }
    }

    /**
     * @param o Object
     * @return boolean
     */
    @Override
    public boolean equals(Object o) {
        // flags and options are compared too, as the encoded string that hashCode uses holds them.
        if (o instanceof BDynamicChoiceRange) {
            BDynamicChoiceRange x = (BDynamicChoiceRange) o;
            return byKey.equals(x.byKey)
                    && Objects.equals(ownerPersistentId, x.ownerPersistentId)
                    && ownerSlotId == x.ownerSlotId
                    && Objects.equals(id, x.id)
                    && displayNameForInvalidKey.equals(x.displayNameForInvalidKey)
                    && Objects.equals(lexicon, x.lexicon)
                    && flags == x.flags
                    && options.equals(x.options);
        }
        return false;
    }

    /**
     * @return String
     */
    @Override
    public String toString(Context context) {
        try {
            // The text is cached on the first call, so the display names come from that call's
            // context; later contexts are ignored.
            if (toString == null) {
                StringBuilder s = new StringBuilder("{");

                for (int i = 0; i < keys.length; i++) {
                    BSimple key = keys[i];
                    if (i > 0)
                        s.append(',');
                    s.append(key.encodeToString()).append('=').append(getDisplayTag(key, context));
                }
                s.append('}');
                toString = s.toString();
            }
            return toString;
        } catch (IOException e) {
            return super.toString(context);
        }
    }

///////////////////////////////////////////////////////////////
// Serialization
///////////////////////////////////////////////////////////////

    /**
     * @param out DataOutput
     * @throws IOException IOException
     */
    @Override
    public void encode(DataOutput out) throws IOException {
        out.writeUTF(encodeToString());
    }

    /**
     * @param in DataInput
     * @return BDynamicChoiceRange
     * @throws IOException IOException
     */
    @Override
    public BDynamicChoiceRange decode(DataInput in) throws IOException {
        return decodeFromString(in.readUTF());
    }

    /**
     * @return String
     * @throws IOException IOException
     */
    @Override
    public String encodeToString() throws IOException {
        // The encoding is built once and cached; every field it reads is final. Example:
        // "osId=3;id=modes{Auto=auto[baja:String]}!null". opId is written after id when it is
        // present.
        if (encodedString == null) {
            StringBuilder s = new StringBuilder();

            s.append(OWNER_SLOT_ID_TAG).append('=').append(String.valueOf(ownerSlotId));

            if (id != null && !id.isEmpty()) {
                s.append(';').append(ID_TAG).append('=').append(id);
            }

            if (ownerPersistentId != null && !ownerPersistentId.isEmpty()) {
                s.append(';').append(OWNER_PERSISTENT_ID_TAG)
                        .append('=').append(ownerPersistentId);
            }

            s.append('{');

            for (int i = 0; i < keys.length; i++) {
                BSimple key = keys[i];
                String tag = byKey.get(key);

                if (i > 0)
                    s.append(',');

                // String keys are escaped like the tags, so a ',', '=' or '[' in them stays readable.
                String keyText = key.encodeToString();
                s.append(tag).append('=').append(key.getType().is(BString.TYPE) ? SlotPath.escape(keyText) : keyText)
                        .append("[").append(key.getType().getTypeSpec().encodeToString()).append("]");
            }
            s.append('}');

            // add the display name for invalid key, even if is empty
            s.append('!');
            s.append(displayNameForInvalidKey);

            // flags and options are not mandatory - add these tags only if needed
            if (!(options.isNull()) || flags != 0) {
                s.append('?');

                // add options if not empty
                if (!(options.isNull())) {
                    s.append("x=\"").append(options.encodeToString()).append("\"");
                    if (flags != 0)
                        s.append(","); // flags will follow option, add a comma in between
                }

                // add flags, if not empty
                if (flags != 0)
                    s.append("f=\"").append(Flags.encodeToString(flags)).append("\"");
            }

            encodedString = s.toString();
        }
        return encodedString;
    }

    /**
     *
     * @param keyStr String
     * @return BSimple
     * @throws IOException IOException
     */
    public static BSimple decodeKeyFromString(String keyStr) throws IOException {
        BSimple key = null;

        // Expects "value[module:Type]", e.g. "auto[baja:String]", the value escaped as a slot name.
        // Any '[' inside the value gives more than two parts and is rejected.
        String[] valueType = keyStr.split("\\[");
        IOException malformedKey = new IOException("Malformed format for key '" + keyStr + "'. Expected: key[BTypeSpec]");

        // splitting the string using "[" as the delimiter should produce an array of size 2:
        // 1. The first position will be the string representation of the key
        // 2. The second position will be the BTypeSpec data type string followed by "]"
        if (valueType.length != 2) throw malformedKey;

        String valueStr = valueType[0];
        String datatype = valueType[1];

        if (!datatype.endsWith("]")) throw malformedKey;
        datatype = datatype.substring(0, datatype.length() - 1);

        try {
            BTypeSpec typeSpec = BTypeSpec.make(datatype);
            if (typeSpec.equals(BTypeSpec.NULL))
                throw new IOException("Invalid TypeSpec for key '" + keyStr + "'");

            key = (BSimple) typeSpec.getInstance();
            key = !valueStr.equals("null") ? (BSimple) key.decodeFromString(SlotPath.unescape(valueStr)) : null;
        } catch (RuntimeException e) {
            throw new IOException(e);
        }

        return key;
    }

    /**
     * @param s String
     * @return BDynamicChoiceRange
     * @throws IOException IOException
     */
    @Override
    public BDynamicChoiceRange decodeFromString(String s) throws IOException {
        try {
            // empty case
            if (s.equals("osId=-1{}!"))
                return NULL;
            else if (s.equals("osId=-1{}!null"))
                return DEFAULT;

            /*
                start by assuming default behaviour:
                - it is not assigned to an owner
                - the display name is empty
                - there are no flags set
            */

            BFacets facets = null;
            int flags = 0;

            // check if the optional flags are present
            int question = s.lastIndexOf('?');
            // Options are split at the last '?', and everything after it is read as
            // comma-separated x="..." and f="..." entries with all quotes removed.
            if (question > 0) {
                String[] options = s.substring(question + 1).split(",");

                for (String option : options) {
                    System.out.println("DYNAMIC CHOICE OPTION: " + option);
                    option = option.replaceAll("\"", "");

                    if (option.startsWith("f=")) {
                        // flag found
                        option = option.replaceFirst("f=", "");
                        flags = Flags.decodeFromString(option);

                    } else if (option.startsWith("x=")) {
                        // options found
                        option = option.replaceFirst("x=", "");
                        facets = BFacets.make(option);
                    }
                }
                s = s.substring(0, question);
            }

            String displayNameForInvalidKey = "";

            // exclamation is mandatory
            int exclamation = s.lastIndexOf('!');
            if (exclamation <= 0)
                throw new IOException("Missing ! in serialized BDynamicChoiceRange");

            // continue parsing if the name (string after !) is not empty
            // if the delimiter is last symbol in the string, the display name is empty
            displayNameForInvalidKey = exclamation < s.length() - 1 ? s.substring(exclamation + 1) : "";
            s = s.substring(0, exclamation);

            // parse the id tags, before the opening brace
            int ownerSlotId = -1;
            String id = "";
            String ownerPersistentId = "";
            int openingBrace = s.indexOf('{');

            // opening parentheses is mandatory in order to read all data
            if (openingBrace <= 0)
                throw new IOException("Missing opening delimiter '{' for key/value pairs in serialized BDynamicChoiceRange");

            String ids = s.substring(0, openingBrace);
            String[] idTokenArray = ids.split(";");

            // find at least one identifier (the ownerSlotId, other strings are optional)
            if (idTokenArray.length < 1) throw new IOException("Missing ownerSlotId in serialized BDynamicChoiceRange");

            for (String idToken : idTokenArray) {
                String[] idKeyValue = idToken.split("=");

                // Only osId, id and opId are accepted; any other token, including an empty one,
                // fails the decode. A token with no '=' throws inside the try and is rethrown as
                // an IOException.
                switch (idKeyValue[0]) {
                    case ID_TAG:
                        id = idKeyValue[1];
                        break;
                    case OWNER_SLOT_ID_TAG: {
                        try {
                            ownerSlotId = Integer.parseInt(idKeyValue[1]);
                        } catch (Exception e) {
                            throw new IOException("Failed parsing ownerSlotId into integer", e);
                        }
                        break;
                    }
                    case OWNER_PERSISTENT_ID_TAG:
                        ownerPersistentId = idKeyValue[1];
                        break;
                    default:
                        throw new IOException("Invalid id tag in serialized BDynamicChoiceRange");
                }
            }

            // s now starts at '{', and the pairs must end with '}'.
            s = s.substring(openingBrace);

            // last character must be a closing parentheses
            if (s.charAt(s.length() - 1) != '}')
                throw new IOException("Missing closing delimiter '}' for key/value pairs in serialized " +
                        "BDynamicChoiceRange");

            // strip the closing parentheses and trim
            s = s.substring(1, s.length() - 1).trim();

            // parse the tag/key pairs between the braces (if any)
            BSimple[] keys = null;
            String[] tags = null;

            if (!(s.isEmpty())) {
                // Tags and string keys are written SlotPath-escaped, which keeps splitting each
                // pair on ',' and '=' consistent.
                String[] pairs = s.split(",");
                keys = new BSimple[pairs.length];
                tags = new String[pairs.length];

                for (int i = 0; i < pairs.length; i++) {
                    String[] pair = pairs[i].split("=");
                    if (pair.length != 2)
                        throw new IOException("Malformed 'value=key' pairs in serialized BDynamicChoiceRange");

                    tags[i] = SlotPath.unescape(pair[0]);

                    // integer keys of "labels" are read as doubles
                    if (id.equals("labels")) {
                        // Integer keys of "labels" are read back as doubles, e.g.
                        // "5[baja:Integer]" becomes "5.0[baja:Double]", so they match keys stored
                        // as BDouble.
                        if (pair[1].contains("baja:Integer"))
                            pair[1] = pair[1].replace("[baja:Integer]", ".0[baja:Double]");
                    }

                    BSimple key = decodeKeyFromString(pair[1]);
                    // make would accept a null key, but a decoded range must not contain one.
                    if (key == null) throw new IOException("Illegal null key in serialized BDynamicChoiceRange");
                    keys[i] = key;
                }
            }

            return make(ownerPersistentId, ownerSlotId, id, keys, tags, displayNameForInvalidKey, flags, facets);

        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();

            // Non-IO failures are rethrown as an IOException carrying the partly consumed string.
            throw new IOException(s);
        }
    }

    /**
     * For serialization using the DynamicChoice marker.
     *
     * @return a SerializedForm for dynamic choice ranges.
     */
    public SerializableForm getSerializableForm() {
        return getSerializableForm(null);
    }

    /**
     * For serialization using the DynamicChoice marker.
     *
     * @param ownerPersistentId the persistent id of this dynamic choice owner
     * @return a SerializedForm for dynamic choice ranges.
     */
    public SerializableForm getSerializableForm(String ownerPersistentId) {
        return getSerializableForm(ownerPersistentId, false);
    }

    /**
     * For serialization using the DynamicChoice marker.
     *
     * @param ownerPersistentId  the persistent id of this dynamic choice owner
     * @param createReadOnlyInfo if true an additional field with the isReadOnly info
     *                           of the dynamic choice range is added to the serialized form
     * @return a SerializedForm for dynamic choice ranges.
     */
    public SerializableForm getSerializableForm(String ownerPersistentId, boolean createReadOnlyInfo) {

        // Keys and display names are paired by position in ascending key order, and parse rebuilds
        // the range from that pairing.
        Object[] objectArraySortedKeys = Arrays.stream(getKeys())
                .sorted(compareKeysAscending)
                .map(simpleToObject)
                .toArray();

        // Each plain key is converted back to a BSimple for the lookup. Keys that simpleToObject
        // maps to null fall to the invalid-key display name.
        String[] stringArrayTags = Arrays.stream(objectArraySortedKeys)
                .map(key -> getDisplayTag(key, null))
                .toArray(String[]::new);

        Array<Object> keysArray = new Array<>(Object.class, objectArraySortedKeys.length);
        keysArray.addAll(objectArraySortedKeys);

        Array<String> displayNamesArray = new Array<>(String.class, objectArraySortedKeys.length);
        displayNamesArray.addAll(stringArrayTags);

        // A non-empty owner id must be a decimal integer string, or BigInteger throws. Null or
        // empty becomes zero. This uses the argument, not the stored owner id.
        BigInteger persistentId = ownerPersistentId != null && !ownerPersistentId.isEmpty() ?
                new BigInteger(ownerPersistentId) : BigInteger.ZERO;

        SerializableForm serializedDynamicChoiceRange = null;

        if (!createReadOnlyInfo) {
            serializedDynamicChoiceRange = new SerializableForm(DataMarker.DynamicChoice, new Object[]{
                    (byte) getOwnerSlotId(),
                    getId(),
                    displayNameForInvalidKey,
                    keysArray,
                    displayNamesArray,
                    persistentId
            });

        } else {
            serializedDynamicChoiceRange = new SerializableForm(DataMarker.DynamicChoice, new Object[]{
                    (byte) getOwnerSlotId(),
                    getId(),
                    displayNameForInvalidKey,
                    keysArray,
                    displayNamesArray,
                    persistentId,
                    !isReadOnly()   // isEditable
            });
        }

        return serializedDynamicChoiceRange;
    }

    /**
     * Return this range as facets for the specified type:
     * <ul>
     * <li>BIBoolean: boolean facets with the true/false texts taken from the keys
     * <li>BIEnum: enum range facets with the BDouble keys as ordinals
     * <li>otherwise: BFacets.NULL
     * </ul>
     * Boolean and enum facets also carry the display name for invalid keys.
     *
     * @param type Type
     * @param cx   Context
     * @return BFacets
     */
    public BFacets asFacets(Type type, Context cx) {
        BSimple[] keys = getKeys();

        // Is the desired type a BIBoolean
        if (type.is(BIBoolean.TYPE)) {
            // The boolean and enum facets are cached on the first call, so the cx of later calls
            // is ignored.
            if (booleanFacets != null)
                return booleanFacets;

            String trueText  = "true";  //the default tag true
            String falseText = "false"; //the default tag false

            for (BSimple key : keys) {
                // Numeric keys 1.0 and 0.0, or boolean keys, supply the true and false texts; if
                // several match, the last key in sorted order wins.
                if (key.getType().is(BDouble.TYPE)) {
                    if (((BDouble) key).getNumeric() == 1.0) {
                        trueText = getDisplayTag(key, cx);
                    } else if (((BDouble) key).getNumeric() == 0.0) {
                        falseText = getDisplayTag(key, cx);
                    }
                } else if (key.getType().is(BIBoolean.TYPE)) {
                    if (((BIBoolean) key).getBoolean()) {
                        trueText = getDisplayTag(key, cx);
                    } else {
                        falseText = getDisplayTag(key, cx);
                    }
                }
            }

            // also carry the display name for invalid keys
            booleanFacets = BFacets.make(BFacets.makeBoolean(trueText, falseText),
                    FACET_DISPLAY_NAME_INVALID_KEY, BString.make(displayNameForInvalidKey));
            return booleanFacets;
        }

        // Is the desired type a BIEnum
        if (type.is(BIEnum.TYPE)) {
            if (enumFacets != null)
                return enumFacets;

            // only BDouble keys are used, as ordinals with their tags
            keys = Arrays.stream(keys).filter(e -> e.getType().is(BDouble.TYPE)).toArray(BSimple[]::new);
            // The enum range uses the stored escaped tags, not lexicon display names.
            String[] tagsArray = new String[keys.length];
            for (int i = 0; i < keys.length; i++) {
                tagsArray[i] = getTag(keys[i]);
            }

            int[] keyArray = Arrays.stream(keys).mapToInt(e -> ((BDouble) e).getInt()).toArray();
            BEnumRange range = BEnumRange.make(keyArray, tagsArray);
            enumFacets = BFacets.make(BFacets.makeEnum(range),
                    FACET_DISPLAY_NAME_INVALID_KEY, BString.make(displayNameForInvalidKey));

            return enumFacets;
        }

        // Not found
        return BFacets.NULL;
    }

}
