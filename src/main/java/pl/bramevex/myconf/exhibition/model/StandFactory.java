/*
 * Turns stand rows of a congress database into Stand and StandGroup objects. The list queries
 * share one select (COLUMNS) and one row reader (read). groups sorts their rows into exhibitions
 * and flags each stand whose id the agenda repository returns for the congress. load builds a
 * single stand from the same select, then fills in its people, contact and extra details with
 * further queries. Callers pass the congress's local id for the SQL and its other id for the
 * agenda lookup.
 */
package pl.bramevex.myconf.exhibition.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import pl.bramevex.myconf.agenda.data.AgendaRepository;
import pl.bramevex.myconf.contact.data.ContactDetails;
import pl.bramevex.myconf.details.model.AdditionalInfo;
import pl.bramevex.myconf.speaker.data.Presenter;

/** Builds stands from a congress's database, marking the ones the user visited. */
public class StandFactory {

    /**
     * Column order is fixed: columns 0 to 7 feed read, and columns 8 and 9 are the exhibition id
     * and name that groups keys on. The outer joins keep stands without a logo, region or map;
     * those columns come back null.
     */
    private static final String COLUMNS = "select s.id, s.number, s.prefix, s.name, s.description, li.image_location, "
            + "mi.image_location, r.coordinates, e.id, e.name from stand s join exhibition e on (s.exhibition_id = e.id) "
            + "join conference c on (e.conference_id = c.id) left outer join image_data li on (s.logo_id = li.id) "
            + "left outer join region r on (s.region_id = r.id) left outer join map m on (r.map_id = m.id) "
            + "left outer join image_data mi on (m.image_data_id = mi.id) ";

    /**
     * Fills only the columns every query shares; visited, presenters, contact and extra details
     * keep their defaults.
     */
    private static Stand read(Cursor c) {
        Stand stand = new Stand();
        stand.id = c.getInt(0);
        stand.number = c.getString(1);
        stand.prefix = c.getString(2);
        stand.name = c.getString(3);
        stand.description = c.getString(4);
        stand.logo = c.getString(5);
        stand.mapPath = c.getString(6);
        stand.coordinates = c.getString(7);
        return stand;
    }

    private static ArrayList<StandGroup> groups(Context context, SQLiteDatabase db, int congressId, String where, String... args) {
        Set<String> visited = new HashSet<>();
        // The agenda ids are turned into strings and compared as strings against each stand's id.
        for (Integer id : AgendaRepository.getStandIdsForAgenda(congressId, context)) {
            visited.add(String.valueOf(id));
        }
        // A LinkedHashMap keeps groups in the order their first row arrives, which, with the order
        // by, is ascending exhibition id.
        LinkedHashMap<Integer, StandGroup> groups = new LinkedHashMap<>();
        // The caller's clause must begin with "where", and its "?" placeholders must match args in
        // number and order.
        try (Cursor c = db.rawQuery(COLUMNS + where + " order by e.id, s.number", args)) {
            while (c.moveToNext()) {
                StandGroup group = groups.get(c.getInt(8));
                if (group == null) {
                    group = new StandGroup(c.getInt(8), c.getString(9));
                    groups.put(c.getInt(8), group);
                }
                Stand stand = read(c);
                stand.visited = visited.contains(String.valueOf(stand.id));
                group.getStands().add(stand);
            }
        }
        // An empty result gives an empty list.
        return new ArrayList<>(groups.values());
    }

    /** A stand as a map lists it: id, number, name and its areas. */
    public static Stand mapStand(int id, String number, String name, String coordinates) {
        Stand stand = new Stand();
        stand.id = id;
        stand.number = number;
        stand.name = name;
        stand.coordinates = coordinates;
        return stand;
    }

    /** The congress's (local id) stands grouped by exhibition. */
    public static ArrayList<StandGroup> loadStands(Context context, int congressLocalId, SQLiteDatabase db, int congressId) {
        // congressLocalId filters the rows, while congressId only picks the visited set.
        return groups(context, db, congressId, "where c.congress_id = ?", String.valueOf(congressLocalId));
    }

    /** The stands whose name, number and institution contain the given texts (null or empty matches all). */
    public static ArrayList<StandGroup> searchStands(Context context, int congressLocalId, String name, String number,
            String institution, SQLiteDatabase db, int congressId) {
        // SQLite's LIKE ignores ASCII case, so "med" matches "Medical". A null number is read as
        // an empty string, so it still matches "%%". The institution pattern is bound twice: when
        // it is "%%" (no text), the first test is true and the subquery is skipped.
        return groups(context, db, congressId, "where c.congress_id = ? and s.name like ? and ifnull(s.number, '') like ? "
                + "and (? = '%%' or s.institution_id in (select i.id from institution i join contactinfo ci on (i.contactinfo_id = ci.id) "
                + "where ci.name like ?))", String.valueOf(congressLocalId), like(name), like(number), like(institution), like(institution));
    }

    private static String like(String text) {
        // Wraps the text as a contains-pattern. Null and "" both give "%%", and "A1" gives "%A1%".
        return "%" + (text == null ? "" : text) + "%";
    }

    /** One stand with its people, contact and additional information (each null when there is none), or null when there is no stand. */
    public static Stand load(int standId, Context context, SQLiteDatabase db) {
        Stand stand;
        try (Cursor c = db.rawQuery(COLUMNS + "where s.id = ?", new String[]{String.valueOf(standId)})) {
            // No row for the id means no stand, and nothing further is queried.
            if (!c.moveToFirst()) {
                return null;
            }
            stand = read(c);
        }
        // Each list is built and then set to null if empty, so callers test for null, not for
        // emptiness.
        stand.presenters = new ArrayList<>();
        try (Cursor c = db.rawQuery("select ci.id, ci.name, ci.familyname from stand_person sp join person p on (sp.person_id = p.id) "
                + "join contactinfo ci on (p.contactinfo_id = ci.id) where sp.stand_id = ?", new String[]{String.valueOf(standId)})) {
            while (c.moveToNext()) {
                stand.presenters.add(new Presenter(c.getInt(0), c.getString(1), c.getString(2)));
            }
        }
        if (stand.presenters.isEmpty()) {
            stand.presenters = null;
        }
        try (Cursor c = db.rawQuery("select ci.name, ci.familyname, ci.email, ci.phone, ci.link from stand s join institution i "
                + "on (s.institution_id = i.id) join contactinfo ci on (i.contactinfo_id = ci.id) where s.id = ?",
                new String[]{String.valueOf(standId)})) {
            // Only the first institution row is used. The contact stays null when the stand has no
            // institution or contact row.
            if (c.moveToFirst()) {
                stand.contact = new ContactDetails(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4));
            }
        }
        stand.additionalInfo = new ArrayList<>();
        try (Cursor c = db.rawQuery("select name, value, details from stand_info where stand_id = ?", new String[]{String.valueOf(standId)})) {
            while (c.moveToNext()) {
                stand.additionalInfo.add(new AdditionalInfo(c.getString(0), c.getString(1), c.getString(2)));
            }
        }
        if (stand.additionalInfo.isEmpty()) {
            stand.additionalInfo = null;
        }
        return stand;
    }
}
