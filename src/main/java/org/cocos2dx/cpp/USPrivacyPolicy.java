/*
 * Turns stored GPP values into a Decision using a strict allow-list. A null pair gives no signal.
 * A section list of "-1" gives not applicable. Only sections 7, 8, 9, 10, 12 and 13 that all
 * decode, re-encode to the same text and state explicit non-opt-out values give an unrestricted
 * result. Every malformed, unsupported, noncanonical, unclear or opted-out case restricts. The IAB
 * GPP encoder decodes the header and each section, and re-encoding confirms the input was
 * canonical.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.iab.gpp.encoder.section.UsFl;
import com.iab.gpp.encoder.section.UsCt;
import com.iab.gpp.encoder.section.UsCo;
import com.iab.gpp.encoder.section.UsNat;
import com.iab.gpp.encoder.section.UsCa;
import com.iab.gpp.encoder.section.UsVa;
import com.iab.gpp.encoder.section.EncodableSection;
import com.iab.gpp.encoder.section.HeaderV1;
import com.iab.gpp.encoder.field.HeaderV1Field;
import com.iab.gpp.encoder.field.UsNatField;
import com.iab.gpp.encoder.field.UsCaField;
import com.iab.gpp.encoder.field.UsVaField;
import com.iab.gpp.encoder.field.UsCoField;
import com.iab.gpp.encoder.field.UsCtField;
import com.iab.gpp.encoder.field.UsFlField;

final class USPrivacyPolicy {
    private USPrivacyPolicy() {
    }

    /**
     * Returns null for other IDs. evaluate reaches this only with IDs that supported() accepts,
     * which is the same six.
     */
    private static EncodableSection decodeSection(int id, String field) {
        switch (id) {
            case 7:
                return new UsNat(field);
            case 8:
                return new UsCa(field);
            case 9:
                return new UsVa(field);
            case 10:
                return new UsCo(field);
            case 12:
                return new UsCt(field);
            case 13:
                return new UsFl(field);
            default:
                Log.w("ExitsAdsPrivacy", "unsupported section");
                return null;
        }
    }

    static Decision evaluate(Object rawSid, Object rawGpp) {
        // Apply is false here, so USPrivacy changes no SDK setting unless an earlier restriction
        // is stored.
        if (rawSid == null && rawGpp == null) return new Decision(false, true, "no_signal");
        // A value stored as a non-String type, such as an Integer, is treated as missing.
        if (!(rawSid instanceof String) || ((String) rawSid).isEmpty()) return restrict("missing_sid");
        String sid = (String) rawSid;
        if (sid.equals("-1")) return new Decision(true, false, "not_applicable");
        // Allows one or two positive IDs without leading zeros: "7" and "7_8" pass, while "0",
        // "07" and "7_8_9" are rejected.
        if (!sid.matches("[1-9][0-9]*(?:_[1-9][0-9]*)?")) return restrict("invalid_sid");
        String[] sidParts = sid.split("_");
        Set<Integer> ids = new HashSet<>();
        for (String part : sidParts) {
            final int id;
            try {
                // A long digit run such as "99999999999" overflows int and is rejected here.
                id = Integer.parseInt(part);
            } catch (NumberFormatException ignored) {
                return restrict("unsupported_sid");
            }
            // Duplicates such as "8_8" are rejected, and so are IDs outside the supported six.
            if (!ids.add(id) || !supported(id)) return restrict("unsupported_sid");
        }
        // The GPP string must be non-empty, at most 16,384 characters, and made of base64url runs
        // joined by single '.' or '~' characters.
        if (!(rawGpp instanceof String) || ((String) rawGpp).isEmpty()
                || ((String) rawGpp).length() > 16_384
                || !((String) rawGpp).matches("[A-Za-z0-9_-]+(?:[.~][A-Za-z0-9_-]+)*")) {
            return restrict("invalid_gpp");
        }
        String gpp = (String) rawGpp;

        try {
            // Segment 0 is the header, and each later '~' segment is one section. A '.' stays
            // inside its section's segment.
            String[] segments = gpp.split("~", -1);
            HeaderV1 header = new HeaderV1(segments[0]);
            if (!Integer.valueOf(1).equals(header.getFieldValue("Version"))
                    || !Integer.valueOf(3).equals(header.getFieldValue("Id"))) {
                return restrict("unsupported_header");
            }
            Object rawSectionIDs = header.getFieldValue("SectionIds");
            if (!(rawSectionIDs instanceof List<?>)) return restrict("missing_section");
            List<?> sectionIDs = (List<?>) rawSectionIDs;
            // The header must list exactly one section per segment and include every signalled ID.
            // For example, sid "7_8" with header IDs [8, 7] and two segments passes, while header
            // IDs [7] give missing_section.
            if (sectionIDs.size() != segments.length - 1 || !sectionIDs.containsAll(ids)) return restrict("missing_section");
            for (Object id : sectionIDs) if (!(id instanceof Integer)) return restrict("missing_section");

            // Re-encoding must reproduce the input exactly, otherwise it is not canonical
            reencodeFields(header, HeaderV1Field.HEADER_CORE_SEGMENT_FIELD_NAMES);
            if (!segments[0].equals(header.encode())) return restrict("noncanonical_header");

            for (Integer id : ids) {
                // The segment follows the ID's position in the header list, plus one for the
                // header. With header IDs [8, 7], ID 7 reads segments[2].
                String section = segments[sectionIDs.indexOf(id) + 1];
                EncodableSection decoder = decodeSection(id, section);
                // Version 1 is accepted for every section, and version 2 only for ID 7 as well.
                Object sectionVersion = decoder.getFieldValue("Version");
                if (!(sectionVersion instanceof Integer)
                        || ((Integer) sectionVersion != 1
                        && (id != 7 || (Integer) sectionVersion != 2))) {
                    return restrict("unsupported_version");
                }
                reencodeSection(id, decoder);
                if (!section.equals(decoder.encode())) return restrict("noncanonical_section");
                // If a GPC subsection is present it must be of type 1. Gpc true restricts, and a
                // missing or non-Boolean Gpc counts as unclear.
                if (decoder.hasField("Gpc")) {
                    if (Boolean.TRUE.equals(decoder.getFieldValue("GpcSegmentIncluded")) && !Integer.valueOf(1).equals(decoder.getFieldValue("GpcSegmentType"))) {
                        return restrict("unsupported_segment");
                    }
                    Object gpc = decoder.getFieldValue("Gpc");
                    if (Boolean.TRUE.equals(gpc)) return restrict("opted_out");
                    if (!(gpc instanceof Boolean)) return restrict("unclear_choice");
                }
                // ID 7 checks sale, sharing and targeted advertising. ID 8 checks sale and
                // sharing. The other IDs check sale and targeted advertising.
                String[] fields = id == 7
                        ? new String[]{"SaleOptOut", "SharingOptOut", "TargetedAdvertisingOptOut"}
                        : id == 8 ? new String[]{"SaleOptOut", "SharingOptOut"}
                        : new String[]{"SaleOptOut", "TargetedAdvertisingOptOut"};
                for (String field : fields) {
                    Object choice = decoder.getFieldValue(field);
                    // 1 gives opted_out. Only 2 lets the check continue, and any other value,
                    // including null, gives unclear_choice.
                    if (Integer.valueOf(1).equals(choice)) return restrict("opted_out");
                    if (!Integer.valueOf(2).equals(choice)) return restrict("unclear_choice");
                }
            }
            // Reached only when every signalled section passed every check.
            return new Decision(true, false, "not_opted_out");
        } catch (RuntimeException | LinkageError ignored) {
            return restrict("decode_error");
        }
    }

    /**
     * Writes each named field back with its own value before encode(), so the comparison in
     * evaluate checks what was decoded.
     */
    private static void reencodeFields(EncodableSection decoder, List<String> fields) {
        for (String field : fields) {
            decoder.setFieldValue(field, decoder.getFieldValue(field));
        }
    }

    /**
     * Sections 9 and 13 re-encode only their core fields. The others also re-encode their GPC
     * subsection fields.
     */
    private static void reencodeSection(int id, EncodableSection decoder) {
        switch (id) {
            case 7:
                reencodeFields(decoder, UsNatField.USNAT_CORE_SEGMENT_FIELD_NAMES);
                reencodeFields(decoder, UsNatField.USNAT_GPC_SEGMENT_FIELD_NAMES);
                break;
            case 8:
                reencodeFields(decoder, UsCaField.USCA_CORE_SEGMENT_FIELD_NAMES);
                reencodeFields(decoder, UsCaField.USCA_GPC_SEGMENT_FIELD_NAMES);
                break;
            case 9:
                reencodeFields(decoder, UsVaField.USVA_CORE_SEGMENT_FIELD_NAMES);
                break;
            case 10:
                reencodeFields(decoder, UsCoField.USCO_CORE_SEGMENT_FIELD_NAMES);
                reencodeFields(decoder, UsCoField.USCO_GPC_SEGMENT_FIELD_NAMES);
                break;
            case 12:
                reencodeFields(decoder, UsCtField.USCT_CORE_SEGMENT_FIELD_NAMES);
                reencodeFields(decoder, UsCtField.USCT_GPC_SEGMENT_FIELD_NAMES);
                break;
            case 13:
                reencodeFields(decoder, UsFlField.USFL_CORE_SEGMENT_FIELD_NAMES);
                break;
            default:
                Log.w("ExitsAdsPrivacy", "unsupported section");
                break;
        }
    }

    /**
     * Both flags are true: the SDKs must be updated, and with restrictions on.
     */
    private static Decision restrict(String reason) {
        return new Decision(true, true, reason);
    }

    private static boolean supported(int id) {
        return id == 7 || id == 8 || id == 9 || id == 10 || id == 12 || id == 13;
    }

    /**
     * apply false means leave the SDK settings alone. restricted chooses between the restricted
     * and unrestricted settings in USPrivacy. reason is only logged.
     */
    static final class Decision {
        final boolean apply;
        final boolean restricted;
        final String reason;

        Decision(boolean apply, boolean restricted, String reason) {
            this.apply = apply;
            this.restricted = restricted;
            this.reason = reason;
        }
    }
}
