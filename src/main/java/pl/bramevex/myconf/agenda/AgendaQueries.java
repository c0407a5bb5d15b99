/*
 * Reads a conference agenda from an SQLite database into model objects: sessions, events, persons,
 * institution contacts, days and video streams. Each method runs one or more raw queries and
 * copies cursor rows into new objects. Several methods first probe the schema with columnExists or
 * hasUtcColumn, then use that flag to pick both the SQL column list and the model constructor, so
 * the UTC variants read two extra columns by position. getTimezoneOffset derives an offset from
 * one tsession row, and the date methods take an offset and a display flag from the caller to
 * shift UTC times inside the SQL. Most methods return null rather than an empty list when their
 * main query yields no rows, so callers must check for null.
 */
package pl.bramevex.myconf.agenda;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.myconf.settings.prefs.ConferenceRef;
import pl.bramevex.myconf.contact.data.ContactDetails;
import pl.bramevex.myconf.speaker.data.Presenter;
import pl.bramevex.myconf.video.LinkType;
import pl.bramevex.myconf.video.StreamType;
import pl.bramevex.myconf.video.data.VideoStreamInfo;

/**
 * Holds only static helpers and no fields, so no state is shared between calls; every method takes
 * the open database as a parameter and none of them closes it, leaving the database's lifetime to
 * the caller.
 */
public class AgendaQueries {

	public static boolean columnExists(Context context, SQLiteDatabase agendaDb, String tableName, String columnToFind) {
		boolean coulumnFound = false;
       	String query = "pragma table_info(" +tableName+ ")";
        AppLog.log("AgendaActivityProvider", "QUERY 1 = " + query);
        try {
            Cursor cursor = agendaDb.rawQuery(query, null);

            // A table that does not exist yields no rows from table_info, so an unknown table name
            // reports false here.
            if (cursor.getCount() == 0) {
                cursor.close();
                return false;
            }
            // The count is already known to be non-zero, so moveToFirst lands on a row, and the
            // loop ends when moveToNext returns false after the last row.
            cursor.moveToFirst();
            do {
                if (cursor.isAfterLast()) break;
                // Index 1 of a table_info row is the column name; the comparison ignores case, so
                // a column declared as START_TIME_UTC matches "start_time_utc".
                if (cursor.getString(1).equalsIgnoreCase(columnToFind)) {
                    AppLog.log("AgendaActivityProvider", "Column " + columnToFind + " exists in the table " + tableName);
                    coulumnFound = true;
                    break;
                }
            } while (cursor.moveToNext());

            if (!cursor.isClosed())
                cursor.close();
            return coulumnFound;
        }catch (Exception e){}
        return false;
	}
	
	/**
	 * Probes only start_time_utc; callers that get true also select end_time_utc without checking
	 * it separately, so both columns have to be present together.
	 */
	public static boolean hasUtcColumn(Context context, SQLiteDatabase agendaDb, String tableName) {
		return columnExists(context, agendaDb, tableName, "start_time_utc");
	}
	
	/**
	 * Follows contactinfo to person to session_person to list the people attached to one session,
	 * building each Presenter from the contactinfo id and the two name columns. Returns null, not
	 * an empty list, when the session has no linked persons; row order is whatever SQLite returns,
	 * since there is no ORDER BY.
	 */
	public static List<Presenter> getSessionPersons(Context context, int _id, SQLiteDatabase agendaDb) {
        String[] args = new String[]{String.valueOf(_id)};
	  	String query = "select ci.id, ci.name, ci.familyname " +
						"from contactinfo ci " +
						"join person p on (ci.id = p.contactinfo_id) " +
						"join session_person sp on (sp.person_id = p.id) " +
						"where sp.session_id = ?";
	    AppLog.log("AgendaActivityProvider", "QUERY 1 = " + query);

	    Cursor cursor = agendaDb.rawQuery(query, args);
	    if (cursor.getCount() == 0) {cursor.close(); return null;}
	    List<Presenter> presenters = null;
	    if (cursor.getCount() != 0)
	    {
	    	presenters = new ArrayList<Presenter>();
		    cursor.moveToFirst();
	        do {
	        	if (cursor.isAfterLast()) break;
	        	
	        	Presenter presenter = new Presenter(
	        			   	cursor.getInt(0), 
	        				cursor.getString(1), 
	        				cursor.getString(2));
	        	presenters.add(presenter);
	        } 
	        while (cursor.moveToNext());
	    }
	    cursor.close();
	    return presenters;
	}
	
	/**
	 * Reads the description of conference _id and pairs it with that conference's institution
	 * contacts. Both this query and getInstitutionContacts resolve the description through the
	 * conference table from the conference id, and only the first matching row is read.
	 */
	public static Announcement getConferenceDetails(Context context, int _id, int _cedescription_id, SQLiteDatabase agendaDb) {
        String[] args = new String[]{String.valueOf(_id)};
        String query = "select ce.id, ce.longname, i.image_location, ce.start_date, ce.end_date, ce.description " +
						"from cedescription ce " +
						"left outer join image_data i on (ce.logo_id = i.id) " +
						"where ce.id in (select cedescription_id from conference where id = ?) ";
	    AppLog.log("AgendaActivityProvider", "QUERY = " + query);

	    Cursor cursor = agendaDb.rawQuery(query, args);	    
	    if (cursor.getCount() == 0) {cursor.close(); return null;}	    
	    cursor.moveToFirst();
	    Announcement conferenceDetails = new Announcement(
	    							   cursor.getString(1), 
	    							   cursor.getString(2),
	    							   cursor.getString(3),
	    							   cursor.getString(4),
	    							   cursor.getString(5),
	    							   getInstitutionContacts(context, _id, agendaDb));
	    cursor.close();
		return conferenceDetails;
	}
	

	
	/**
	 * Derives one offset for the whole database from a single tsession row: strftime('%s', ...)
	 * turns each timestamp into Unix seconds, and the query subtracts the local start from the UTC
	 * start. Returns 0 when the UTC column is missing, the table is empty or the query throws.
	 */
	public static long getTimezoneOffset(Context context, SQLiteDatabase agendaDb) {
        boolean hasColumn = hasUtcColumn(context, agendaDb, "tsession");
        double timezoneOffset = 0; // in seconds
		
        if (hasColumn) {
        	try {
	    		// Example: if start_time_utc is two hours later than start_time, both convert to
	    		// seconds and the difference is 7200.
	    		String query = "SELECT strftime('%s',start_time_utc) - strftime('%s',start_time) from tsession limit 1";
	    	    Cursor cursor = agendaDb.rawQuery(query, null);
	    	    
	    	    if (cursor.getCount() == 0) {
					cursor.close(); 
					return 0;
				}
	    	    cursor.moveToFirst();
	    	    // The value is read as a double and cast to long on return, so any fractional part
	    	    // is dropped.
	    	    timezoneOffset = cursor.getDouble(0);
	    	    cursor.close();
        	} catch(Exception e) {
        		// do nothing, return default value of 0
        	}
    	}
        return (long)timezoneOffset;
	}
	
	/**
	 * The id passed in is matched against conference.id inside the subquery, so it is a conference
	 * id; contacts are reached through cedescription_institution, institution and contactinfo.
	 * Returns null when there are no rows, otherwise one ContactDetails per row built from name,
	 * family name, email, phone and link in that order.
	 */
	private static ArrayList<ContactDetails> getInstitutionContacts(Context context, int _cedescription_id, SQLiteDatabase agendaDb) {
		ArrayList<ContactDetails> contacts = new ArrayList<ContactDetails>();
		String[] args = new String[]{String.valueOf(_cedescription_id)}; 
        String query = "select ci.name, ci.familyname, ci.email, ci.phone, ci.link " +
			            "from cedescription ce " +
			            "join cedescription_institution cei on (ce.id = cei.cedescription_id) " +
			            "join institution i on (i.id = cei.institution_id) " +
			            "join contactinfo ci on (i.contactinfo_id = ci.id) " +
			            "where ce.id in (select cedescription_id from conference where id = ?)";	    

		AppLog.log("AgendaActivityProvider", "QUERY = " + query);
        Cursor cursor = agendaDb.rawQuery(query, args);
        
        if (cursor.getCount() == 0) {
        	cursor.close();
        	return null;
        }        
        
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();        
	        do {
	        	if (cursor.isAfterLast()) break;
	        	contacts.add(new ContactDetails(cursor.getString(0), 
	        									cursor.getString(1), 
	        									cursor.getString(2), 
	        									cursor.getString(3),
	        									cursor.getString(4)));
	        	
	        }  while (cursor.moveToNext()); 
        }
        
        AppLog.log("AgendaActivityProvider", "Got " + contacts.size() + " contacts");
        cursor.close();
        return contacts;
	}
	
	/**
	 * Returns the conferences of congress _cid, restricted to the ids in refs, whose range of
	 * session days contains the given date. For each candidate a second query finds the earliest
	 * session start day and the latest session end day; both and the target date are parsed with
	 * one pattern and compared inclusively. Example: sessions spanning days D1 to D3 include a
	 * target of D1, D2 or D3 but not the day after D3. Returns null when no conference row matches
	 * at all, but an empty list when conferences exist yet none covers the date.
	 */
	public static ArrayList<Ranking> getConferencesForDate(Context context, int _cid, String date, ArrayList<ConferenceRef> refs, SQLiteDatabase agendaDb, long timezoneOffset, Boolean showUtcDates) {		
		ArrayList<Ranking> conferenceTracks = new ArrayList<Ranking>();
        String[] args = new String[]{String.valueOf(_cid)};
        String query = "";

		// The schema is probed once before the loop; the per-conference query depends only on this
		// flag and showUtcDates.
		boolean hasColumn = hasUtcColumn(context, agendaDb, "tsession");

		String conferenceIds = "";
    	// Builds the comma-separated id list for the IN clause: refs with ids 3, 7 and 9 give "3,
    	// 7, 9", with no separator after the last id.
    	for (int i=0; i<refs.size(); i++) {
    		int id = refs.get(i).getId();
			conferenceIds += String.valueOf(id);
			if (i != refs.size()-1)
				conferenceIds += ", ";
    	}
		
		query =
		"select conf.id, ce.name " +
		"from conference conf " +
    	"left outer join cedescription ce on (conf.cedescription_id = ce.id) " +
    	"where congress_id = ? and conf.id in ( " + conferenceIds + " )";

	    
	    AppLog.log("AgendaActivityProvider", "QUERY 1 = " + query);

	    Cursor cursor = agendaDb.rawQuery(query, args);
	    if (cursor.getCount() == 0) {cursor.close(); return null;}        

	   	String congressStartDate, congressEndDate, s_target_date;
    	// SQLite's date() returns yyyy-MM-dd, and the date argument is parsed with the same
    	// pattern, so the comparison below works on whole calendar days.
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 

	    if (cursor.getCount() != 0) {
	        cursor.moveToFirst();
	        do {
	        	if (cursor.isAfterLast()) break;	        	

	        	// showUtcDates is a Boolean that && unboxes only when hasColumn is true, so a null
	        	// flag throws only on a database that has the UTC column.
	        	if (!(hasColumn && showUtcDates)) {
		    		query = "select date(min(s.start_time)), date(max(s.end_time)) from tsession s join agenda a on (s.id = a.session_id) where a.conference_id = ?";
	        	} else { // in utc, and there is a column with utc datetimes in db
		    		// The offset is written into SQLite modifiers such as '<offset> hours', so
		    		// each UTC time is shifted before min, max and date() reduce it to a day.
		    		query = "select date(min(datetime(s.start_time_utc, '" + timezoneOffset + " hours'))), date(max(datetime(s.end_time_utc, '" + timezoneOffset + " hours'))) from tsession s join agenda a on (s.id = a.session_id) where a.conference_id = ?";
	        	}
			    
	        	
		    	int conferenceId = cursor.getInt(0);
		    	// args is reassigned to the conference id; the outer query already ran with the
		    	// congress id, so its binding is no longer needed.
		    	args = new String[]{String.valueOf(conferenceId)};
	            
			    AppLog.log("AgendaActivityProvider", "QUERY 2 = " + query);
			    Cursor cursor_sessions = agendaDb.rawQuery(query, args);
		        // if days from-to in range
		        if (cursor_sessions.getCount() != 0) {
		   		cursor_sessions.moveToFirst();
		   			try {
						congressStartDate = cursor_sessions.getString(0);
						congressEndDate = cursor_sessions.getString(1);
	
						Date startDate = df.parse(congressStartDate);
				        Date endDate = df.parse(congressEndDate);        
				        s_target_date = date;
				        Date target_date = df.parse(s_target_date);
	
				        // compareTo on both ends makes the range inclusive: the target passes when
				        // it is on or after the start day and on or before the end day.
				        if ((startDate.compareTo(target_date) <= 0) && (endDate.compareTo(target_date) >= 0)) {
				        	// The outer cursor still points at the current conference row, so its
				        	// id and name build the Ranking.
				        	conferenceTracks.add(new Ranking(cursor.getInt(0), cursor.getString(1)));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
		        cursor_sessions.close();		        
	        } 
	        while (cursor.moveToNext());
		 }
	    
	    
	    AppLog.log("AgendaActivityProvider", "Got " + conferenceTracks.size() + " conferences at " + date + " and congress: " + _cid);
		cursor.close();
		return conferenceTracks;
	}

	/**
	 * Lists each distinct day on which a session of the selected conferences of congress _cid
	 * starts, ascending, as yyyy-MM-dd strings from SQLite's date(). Only start times are used, so
	 * a session that runs past midnight contributes only the day it starts. Returns null when no
	 * day is found.
	 */
	public static ArrayList<String> getCongressDays(Context context, int _cid, ArrayList<ConferenceRef> refs, SQLiteDatabase agendaDb, long timezoneOffset, Boolean showUtcDates) {
		ArrayList<String> days = new ArrayList<String>();       
        String[] args = new String[]{String.valueOf(_cid)};
        
    	String conferenceIds = "";
    	for (int i=0; i<refs.size(); i++) {
    		int id = refs.get(i).getId();
			conferenceIds += String.valueOf(id);
			if (i != refs.size()-1)
				conferenceIds += ", ";
    	}

		boolean hasColumn = hasUtcColumn(context, agendaDb, "tsession");
		String query = "";
		// With UTC display and the column present, each UTC start is shifted by timezoneOffset
		// before date() takes the day, so a session close to midnight can be listed under the
		// neighbouring day.
		if (hasColumn && showUtcDates) 
	        query = "select distinct date(s.start_time_utc, '" + timezoneOffset + " minutes') as date from tsession s join agenda a on (s.id = a.session_id) where conference_id in (select id from conference where congress_id = ? and id in (" + conferenceIds + ")) order by date asc ";
		else 
	        query = "select distinct date(s.start_time) as date from tsession s join agenda a on (s.id = a.session_id) where conference_id in (select id from conference where congress_id = ? and id in (" + conferenceIds + ")) order by date asc ";
		    
	    AppLog.log("AgendaActivityProvider", "QUERY 1 = " + query);

	    Cursor cursor = agendaDb.rawQuery(query, args);
	    if (cursor.getCount() == 0) {cursor.close(); return null;}
	    if (cursor.getCount() != 0)
	    {
		    cursor.moveToFirst();
	        do {
	        	if (cursor.isAfterLast()) break;
		    	days.add(cursor.getString(0));
	        } 
	        while (cursor.moveToNext());
	    }
	    
	    AppLog.log("AgendaActivityProvider", "Got " + days.size() + " unique days of congress " + _cid);
	    cursor.close();
		return days;
	}
	

	/**
	 * Builds a Note for one event from three queries on the same bound event id: persons with role
	 * id 2 fill eventSpeakers, persons with role id 1 fill eventAuthors, then the event row
	 * itself. Each list becomes null rather than empty when it has no rows, and the whole result
	 * is null when the event row is missing. Presenters here carry names only, without the
	 * contactinfo id.
	 */
	public static Note getEventSpeakersAndAuthors(Context context, int _id, SQLiteDatabase agendaDb) {
        String[] args = new String[]{String.valueOf(_id)};
        String query = "";
        ArrayList<Presenter> eventSpeakers = new ArrayList<Presenter>();
        ArrayList<Presenter> eventAuthors = new ArrayList<Presenter>();
		// Nested IN subqueries instead of joins mean a contact linked to the event more than once
		// under the same role still appears only once.
		query =	"select " +
				"name, familyname " +
				"from contactinfo " +
				"where id in ( " +
					"select contactinfo_id from person where id in " +
					"(select ep.person_id " +
							"from event_person ep " +
							"where event_id = ? and personrole_id = 2 " +
					"))";

	    AppLog.log("AgendaActivityProvider", "QUERY 1 = " + query);
	    Cursor cursor = agendaDb.rawQuery(query, args);
	    
	    if (cursor.getCount() != 0) {
		    cursor.moveToFirst();
		    		    
	        do {
	        	if (cursor.isAfterLast()) break;
	        	eventSpeakers.add(new Presenter(cursor.getString(0),cursor.getString(1)));
	        } 
	        while (cursor.moveToNext());
	    }
	    else {eventSpeakers = null;}
	    cursor.close();
	    
	    
	    if (eventSpeakers != null)
	    	AppLog.log("AgendaActivityProvider", "Got " + eventSpeakers.size() + " authors of event " + _id);
	    else AppLog.log("AgendaActivityProvider", "eventSpeakers == null");
	    
		query =	"select " +
				"name, familyname " +
				"from contactinfo " +
				"where id in ( " +
					"select contactinfo_id from person where id in " +
					"(select ep.person_id " +
							"from event_person ep " +
							"where event_id = ? and personrole_id = 1 " +
					"))";

	    AppLog.log("AgendaActivityProvider", "QUERY 1 = " + query);
	    cursor = agendaDb.rawQuery(query, args);
	    
	    if (cursor.getCount() != 0) {
		    cursor.moveToFirst();
    
	        do {
	        	if (cursor.isAfterLast()) break;
	        	eventAuthors.add(new Presenter(cursor.getString(0),cursor.getString(1)));
	        } 
	        while (cursor.moveToNext());
	    }
	    else {eventAuthors = null;}
	    cursor.close();
	    
	    if (eventAuthors != null)
	    	AppLog.log("AgendaActivityProvider", "Got " + eventAuthors.size() + " authors of event " + _id);
	    else AppLog.log("AgendaActivityProvider", "eventAuthors == null");
	    
	    Note noteData = null;
	    
	    boolean hasColumn = hasUtcColumn(context, agendaDb, "event");
	    String startUtc = "";
	    String endUtc = "";
	    // The UTC columns are appended only when present, landing at positions 4 and 5; the
	    // constructor choice below follows the same flag, so the two must change together.
	    if (hasColumn) {
	    	startUtc = ", start_time_utc";
	    	endUtc = ", end_time_utc ";
	    }
	    
       	query = "select start_time, end_time, title, abstract" + startUtc + endUtc + " from event where id = ?";
        AppLog.log("AgendaActivityProvider", "QUERY 3 = " + query);
        cursor = agendaDb.rawQuery(query, args);
        // A missing event discards the person lists already built and returns null.
        if (cursor.getCount() == 0) {cursor.close(); return null;}
        cursor.moveToFirst();
        if (hasColumn) {
        	noteData = new Note( cursor.getString(0),
								 cursor.getString(1),
								 cursor.getString(2),
								 cursor.getString(3),
								 eventSpeakers,
								 eventAuthors,
								 cursor.getString(4), cursor.getString(5)); // utc
        } else {
        	noteData = new Note( cursor.getString(0),
								 cursor.getString(1),
								 cursor.getString(2),
								 cursor.getString(3),
								 eventSpeakers,
								 eventAuthors);	        	
        }
		cursor.close();
		return noteData;
	}
	
	/**
	 * Assembles the full detail Note for one event: persons with role id 2 and role id 1, one
	 * Section for each other role id above 2 that has persons, attached documents, and the event
	 * row with optional UTC times, session id and a stream flag. Lists with no rows become null,
	 * and the result is null when the event row is missing.
	 */
	public static Note getEventDetails(Context context, int _id, SQLiteDatabase agendaDb) {
        String[] args = new String[]{String.valueOf(_id)};
        String query = "";
        ArrayList<Presenter> eventSpeakers = new ArrayList<Presenter>();
        ArrayList<Presenter> eventAuthors = new ArrayList<Presenter>();
        ArrayList<IndexedLabel> eventOtherPersonroles = new ArrayList<IndexedLabel>();
        ArrayList<Section> sections = new ArrayList<Section>();
        ArrayList<LeveledLink> eventDocumentLinks = new ArrayList<LeveledLink>();
        
        // This flag picks the query form for the two main person lists: with
        // event_person.sort_index they are joined and ordered by it, without it they come from
        // nested IN subqueries in no set order. The variable is reused later for the event UTC
        // check.
        boolean hasColumn = columnExists(context, agendaDb, "event_person", "sort_index");
		if (hasColumn) 
			query =	"select distinct ci.id, ci.name, ci.familyname " +
			"from contactinfo ci " +
			"join person p on (ci.id = p.contactinfo_id) " +
			"join event_person epp on (epp.person_id = p.id) " +
			"where event_id = ? and personrole_id = 2 order by epp.sort_index asc";  	
		else   
			query =	"select " +
					"id, name, familyname " +
					"from contactinfo " +
					"where id in ( " +
						"select contactinfo_id from person where id in " +
						"(select ep.person_id " +
								"from event_person ep " +
								"where event_id = ? and personrole_id = 2 " +
						"))";
	    AppLog.log("AgendaActivityProvider", "QUERY 1 = " + query);
	    Cursor cursor = agendaDb.rawQuery(query, args);

	    if (cursor.getCount() != 0) {
		    cursor.moveToFirst();
	        do {
	        	if (cursor.isAfterLast()) break;
	        	eventSpeakers.add(new Presenter(cursor.getInt(0),cursor.getString(1),cursor.getString(2)));
	        } 
	        while (cursor.moveToNext());
	    }
	    else {eventSpeakers = null;}
	    cursor.close();
	    if (eventSpeakers != null)
	    	AppLog.log("AgendaActivityProvider", "Got " + eventSpeakers.size() + " authors of event " + _id);
	    else AppLog.log("AgendaActivityProvider", "eventSpeakers == null");
	    
		if (hasColumn) 
			query =	"select distinct ci.id, ci.name, ci.familyname " +
			"from contactinfo ci " +
			"join person p on (ci.id = p.contactinfo_id) " +
			"join event_person epp on (epp.person_id = p.id) " +
			"where event_id = ? and personrole_id = 1 order by epp.sort_index asc";  	
		else   
			query =	"select " +
					"id, name, familyname " +
					"from contactinfo " +
					"where id in ( " +
					"select contactinfo_id from person where id in " +
					"(select ep.person_id " +
					"from event_person ep " +
					"where event_id = ? and personrole_id = 1 " +
					"))";
	    AppLog.log("AgendaActivityProvider", "QUERY 1 = " + query);
	    cursor = agendaDb.rawQuery(query, args);
	    if (cursor.getCount() != 0) {
		    cursor.moveToFirst();
	        do {
	        	if (cursor.isAfterLast()) break;
	        	eventAuthors.add(new Presenter(cursor.getInt(0),cursor.getString(1),cursor.getString(2)));
	        } 
	        while (cursor.moveToNext());
	    }
	    else {eventAuthors = null;}
	    cursor.close();
	    if (eventAuthors != null)
	    	AppLog.log("AgendaActivityProvider", "Got " + eventAuthors.size() + " authors of event " + _id);
	    else AppLog.log("AgendaActivityProvider", "eventAuthors == null");
	    
		// Collects each distinct role id above 2 used on this event together with its description;
		// each entry drives one per-role query below.
		query =	"select distinct id, description " +
				"from personrole pr " +
				"where id in ( "+
					"select ep.personrole_id " +
					"from event_person ep " +
					"where event_id = ? and personrole_id > 2 " +
				")";
	    AppLog.log("AgendaActivityProvider", "QUERY 1 = " + query);	    
	    cursor = agendaDb.rawQuery(query, args);
	    if (cursor.getCount() != 0) {
		    cursor.moveToFirst();
	        do {
	        	if (cursor.isAfterLast()) break;
	        	int personroleId = cursor.getInt(0);
	        	String personroleDescription = cursor.getString(1);
	        	
	        	eventOtherPersonroles.add(new IndexedLabel(personroleId,personroleDescription));
	        } 
	        while (cursor.moveToNext());
	    }
	    else 
	    {
	    	eventOtherPersonroles = null;
	    	// With no other roles, sections is also set to null and reaches the Note as null;
	    	// otherwise it starts empty and gains one entry per role that returns persons.
	    	sections = null;
	    }	    
	    cursor.close();
	    
	    if (eventOtherPersonroles != null)
	    	AppLog.log("AgendaActivityProvider", "Got " + eventOtherPersonroles.size() + " other personroles of event " + _id);
	    else AppLog.log("AgendaActivityProvider", "eventOtherPersonroles == null");
       
	    // for each other personrole
	    if (eventOtherPersonroles != null) {
		    for (int i = 0; i < eventOtherPersonroles.size(); i++) {
		    	String pRole = String.valueOf(eventOtherPersonroles.get(i).getIndex());
		        // Binds both the event id and the role id, so each pass lists only the persons
		        // holding that role on this event.
		        String[] args2 = new String[]{String.valueOf(_id), pRole};
		        ArrayList<Presenter> eventPersons = new ArrayList<Presenter>();

				query =	"select id, name, familyname " +
						"from contactinfo " +
						"where id in ( " +
						"select contactinfo_id from person where id in " +
						"(select ep.person_id " +
								"from event_person ep " +
								"where event_id = ? and personrole_id = ? " +
						"))";

			    AppLog.log("AgendaActivityProvider", "QUERY 1 = " + query);	    
			    cursor = agendaDb.rawQuery(query, args2);
				    if (cursor.getCount() != 0) {
					    cursor.moveToFirst();
				        do {
				        	if (cursor.isAfterLast()) break;
				        	eventPersons.add(new Presenter(cursor.getInt(0),cursor.getString(1),cursor.getString(2)));
						} while (cursor.moveToNext());
					    // A Section is added only when the role query returns at least one person,
					    // so a role whose persons do not resolve to contactinfo rows is left out.
					    sections.add(new Section(eventOtherPersonroles.get(i).getIndex(),eventOtherPersonroles.get(i).getName(),eventPersons));
				    }	      
				    else {eventPersons = null;}
				    cursor.close();
				    if (eventPersons != null)
					   	AppLog.log("AgendaActivityProvider", "Got " + eventPersons.size() + " eventPersons of event " + _id);
					else AppLog.log("AgendaActivityProvider", "eventPersons == null");
					
			}
	    }
	    cursor.close();
	    
		query =	"select name, link " +
				"from document " +
				"where event_id = ? ";
	    AppLog.log("AgendaActivityProvider", "QUERY 1 = " + query);
	    cursor = agendaDb.rawQuery(query, args);
	    if (cursor.getCount() != 0) {
		    cursor.moveToFirst();
		    		    
	        do {
	        	if (cursor.isAfterLast()) break;
	        	
	        	// Each document row becomes a LeveledLink from its name and link.
	        	eventDocumentLinks.add(new LeveledLink(cursor.getString(0),cursor.getString(1)));
	        } 
	        while (cursor.moveToNext());
	    }
	    else {
	    	eventDocumentLinks = null;	    	
	    }	    
	    cursor.close();
	    
	    if (eventDocumentLinks != null)
	    	AppLog.log("AgendaActivityProvider", "Got " + eventDocumentLinks.size() + " documents of event " + _id);
	    else AppLog.log("AgendaActivityProvider", "eventDocumentLinks == null");
	    
	    Note noteData = null;
	    
		// The same flag variable now records whether the event table has the UTC columns.
		hasColumn = hasUtcColumn(context, agendaDb, "event");
		String startUtc = "";
		String endUtc = "";
		
		if (hasColumn) {
			startUtc = ", e.start_time_utc";
			endUtc = ", e.end_time_utc ";
		}
		
       	// The left join keeps events with no stream, leaving videostream_id null at column 5; the
       	// optional UTC columns follow at positions 6 and 7. An event with several streams gives
       	// several rows, and only the first is read.
       	query = "select e.start_time, e.end_time, e.title, e.abstract, e.session_id, ev.videostream_id "+startUtc+endUtc+"from event e left join event_videostream ev on e.id = ev.event_id where e.id = ?";
        
        AppLog.log("AgendaActivityProvider", "QUERY 3 = " + query);
        cursor = agendaDb.rawQuery(query, args);
        if (cursor.getCount() == 0) {cursor.close(); return null;}        
        cursor.moveToFirst();
        if (hasColumn) {
		    noteData = new Note( cursor.getString(0),
					 cursor.getString(1),
					 cursor.getString(2),
					 cursor.getString(3),
					 eventSpeakers,
					 eventAuthors,
					 sections,
					 eventDocumentLinks,
					 cursor.getString(6),
					 cursor.getString(7));		// utc
        } else {
		    noteData = new Note( cursor.getString(0),
					 cursor.getString(1),
					 cursor.getString(2),
					 cursor.getString(3),
					 eventSpeakers,
					 eventAuthors,
					 sections,
					 eventDocumentLinks);        	
        }
        // The session id is read as text from column 4, whichever constructor was used.
        noteData.setSessionId(cursor.getString(4));
        
        // A non-null videostream_id marks the Note with setRead(true); the stream itself is loaded
        // separately by getVideoStreamForEvent.
        if (cursor.getString(5) == null) {
        	AppLog.log("AgendaActivityProvider", "No streams available for event");
        } else {
        	noteData.setRead(true);
        }
		cursor.close();
		return noteData;
	}
	
	/**
	 * Returns the first videostream linked to event eid with its linkinfo name and link. The joins
	 * have no ON clauses, and the WHERE conditions turn them into inner joins, so a stream without
	 * a matching linkinfo row is not returned. LIMIT 1 caps the cursor at one row, so the
	 * count-of-one branch holds whenever the empty case has not already returned null.
	 */
	public static VideoStreamInfo getVideoStreamForEvent(Context context, int eid, SQLiteDatabase agendaDb) {
        String[] args = new String[]{String.valueOf(eid)};
		String query = "select v.videolink, l.name, l.link from videostream v join event_videostream ev join linkinfo l where v.id = ev.videostream_id and l.id = v.linkinfo_id and ev.event_id = ? LIMIT 1";
        AppLog.log("AgendaActivityProvider", "QUERY 1 = " + query);
        
        VideoStreamInfo url = null;
        
        Cursor cursor = agendaDb.rawQuery(query, args);
        if (cursor.getCount() == 0) {cursor.close(); return null;}
        if (cursor.getCount() == 1) {
        	cursor.moveToFirst();        
        	do {
        		if (cursor.isAfterLast()) break;
        		String videolink = cursor.getString(0);        		
        		// Column 2 (l.link) maps to the link type and column 1 (l.name) to the stream
        		// type, each through its enum's fromString.
        		LinkType linkType = LinkType.fromString(cursor.getString(2));
        		StreamType streamType = StreamType.fromString(cursor.getString(1));
        		
        		url = new VideoStreamInfo(videolink, streamType, linkType);
	        } 
	        while (cursor.moveToNext());
        }
	    cursor.close();
	    return url;
	}
	
	/**
	 * Lists the events of one session ordered by sort_index. Each Event gets a fresh empty
	 * presenter list, the sort index, the rating read as a float and, when the event table has
	 * them, the UTC start and end. Returns null when the session has no events.
	 */
	public static ArrayList<Event> getSessionEvents(Context context, int sessionId, SQLiteDatabase agendaDb) {
        boolean hasColumn = hasUtcColumn(context, agendaDb, "event");
		String startUtc = "";
		String endUtc = "";
	    
		if (hasColumn) {
			startUtc = ", start_time_utc";
			endUtc = ", end_time_utc ";
		}
       	
		ArrayList<Event> events = new ArrayList<Event>();
        String[] args = new String[]{String.valueOf(sessionId)};
		
		String query="";
		query = "select id, start_time, end_time, title, sort_index, rating " + startUtc + endUtc + "from event where session_id = ? order by sort_index asc";
		AppLog.log("AgendaActivityProvider", "QUERY 1 = " + query);
		Cursor cursor = agendaDb.rawQuery(query, args);
	    if (cursor.getCount() == 0) {cursor.close(); return null;}
	    if (cursor.getCount() != 0) {
	    	cursor.moveToFirst();
	    	// In the UTC branch the extra columns sit at positions 6 and 7, after the six base
	    	// columns.
	    	if (hasColumn) {
				do {
					if (cursor.isAfterLast()) break;
					
					events.add(new Event(	cursor.getInt(0),
							cursor.getString(1),
							cursor.getString(2),
							cursor.getString(3),
							new ArrayList<Presenter>(),
							cursor.getInt(4),
							cursor.getFloat(5),
							cursor.getString(6),
							cursor.getString(7)));
				}
				while (cursor.moveToNext());
		        
	    	} else {
	    		do {
					if (cursor.isAfterLast()) break;
					
					events.add(new Event(	cursor.getInt(0),
							cursor.getString(1),
							cursor.getString(2),
							cursor.getString(3),
							new ArrayList<Presenter>(),
							cursor.getInt(4),
							cursor.getFloat(5)));
				}
				while (cursor.moveToNext());
	    		
	    	}
	    }
	    
        AppLog.log("AgendaActivityProvider", "Got " + events.size() + " events of session: " + sessionId);
	    cursor.close();
	    
	    return events;
	}
	
	/**
	 * _id is a contactinfo id, since the join goes through person.contactinfo_id. Returns the
	 * events where that contact holds role id 1, ordered by start time, as Notes carrying only id,
	 * times and title; returns null when there are none.
	 */
	public static ArrayList<Note> getAuthorEvents(Context context, int _id, SQLiteDatabase agendaDb) {
        String[] args = new String[]{String.valueOf(_id)};
        ArrayList<Note> events = new ArrayList<Note>();
        
        String query = 	"select distinct e.id, e.start_time, e.end_time, e.title " +
						"from event e join event_person ep on (e.id = ep.event_id) join person p " +
						"on (p.id = ep.person_id) where ep.personrole_id = 1 and p.contactinfo_id = ? order by e.start_time";
		Cursor cursor = agendaDb.rawQuery(query, args);	 

		if (cursor.getCount() != 0) {
			cursor.moveToFirst();        
	        do {
	        	if (cursor.isAfterLast()) break;
	        	// e.id is read with getString, so the Note receives the event id as text.
	        	events.add(new Note(cursor.getString(0),
	        						cursor.getString(1), 
	        						cursor.getString(2), 
	        						cursor.getString(3),
	        						null, null, null));
	        }  while (cursor.moveToNext()); 
		} else {
			cursor.close();
			events = null;
		}
        cursor.close();
        return events;
	}
	
	/**
	 * Same shape as getAuthorEvents, but keeps events where the contact holds role id 4; returns
	 * null when there are none.
	 */
	public static ArrayList<Note> getModeratorEvents(Context context, int _id, SQLiteDatabase agendaDb) {
        String[] args = new String[]{String.valueOf(_id)};
        ArrayList<Note> events = new ArrayList<Note>();
        
        String query = 	"select distinct e.id, e.start_time, e.end_time, e.title " +
						"from event e join event_person ep on (e.id = ep.event_id) join person p " +
						"on (p.id = ep.person_id) where ep.personrole_id = 4 and p.contactinfo_id = ? order by e.start_time";
		Cursor cursor = agendaDb.rawQuery(query, args);	 

		if (cursor.getCount() != 0) {
			cursor.moveToFirst();        
	        do {
	        	if (cursor.isAfterLast()) break;
	        	events.add(new Note(cursor.getString(0),
	        						cursor.getString(1), 
	        						cursor.getString(2), 
	        						cursor.getString(3),
	        						null, null, null));
	        }  while (cursor.moveToNext()); 
		} else {
			cursor.close();
			events = null;
		}
        cursor.close();
        return events;
	}
	
	/**
	 * Keeps events where the contact holds any role; distinct makes an event appear once even when
	 * the contact holds several roles on it. Returns null when there are none.
	 */
	public static ArrayList<Note> getContactEvents(Context context, int _id, SQLiteDatabase agendaDb) {
        String[] args = new String[]{String.valueOf(_id)};
        ArrayList<Note> events = new ArrayList<Note>();

        String query = 	"select distinct e.id, e.start_time, e.end_time, e.title " +
				"from event e join event_person ep on (e.id = ep.event_id) join person p " +
				"on (p.id = ep.person_id) where p.contactinfo_id = ? order by e.start_time";
        
		Cursor cursor = agendaDb.rawQuery(query, args);	 

		if (cursor.getCount() != 0) {
			cursor.moveToFirst();        
	        do {
	        	if (cursor.isAfterLast()) break;
	        	events.add(new Note(cursor.getString(0),
	        						cursor.getString(1), 
	        						cursor.getString(2), 
	        						cursor.getString(3),
	        						null, null, null));
	        }  while (cursor.moveToNext()); 
		} else {
			cursor.close();
			events = null;
		}
        cursor.close();
        return events;
	}
	
	/**
	 * Lists the sessions a contact is linked to through session_person, ordered by session name,
	 * as LeveledNotes carrying only id and name. There is no distinct here, so a contact linked to
	 * one session through two person rows gets that session twice. Returns null when there are
	 * none.
	 */
	public static ArrayList<LeveledNote> getPersonSessions(Context context, int _id, SQLiteDatabase agendaDb) {
        String[] args = new String[]{String.valueOf(_id)};
        ArrayList<LeveledNote> sessions = new ArrayList<LeveledNote>();

        String query = 	"select s.id, s.name " +
        				"from tsession s join session_person sp " + 
        				"on (s.id = sp.session_id) join person p on " +
        				"(sp.person_id = p.id) where " +
        				"p.contactinfo_id = ? order by s.name";
		Cursor cursor = agendaDb.rawQuery(query, args);	 

		if (cursor.getCount() != 0) {
			cursor.moveToFirst();        
	        do {
	        	if (cursor.isAfterLast()) break;
	        	sessions.add(new LeveledNote(cursor.getInt(0),
	        						cursor.getString(1), 
	        						null, null, null, null, null, null, null));
	        }  while (cursor.moveToNext()); 
		} else {
			cursor.close();
			sessions = null;
		}
        cursor.close();
        return sessions;
	}
	
	/**
	 * Same shape as getAuthorEvents, but keeps events where the contact holds role id 2; returns
	 * null when there are none.
	 */
	public static ArrayList<Note> getSpeakerEvents(Context context, int _id, SQLiteDatabase agendaDb) {
        String[] args = new String[]{String.valueOf(_id)};
        ArrayList<Note> events = new ArrayList<Note>();
        
        String query = "select distinct e.id, e.start_time, e.end_time, e.title " +
        		"from event e join event_person ep on (e.id = ep.event_id) join person p " +
        		"on (p.id = ep.person_id) where ep.personrole_id = 2 and p.contactinfo_id = ? order by e.start_time";
		Cursor cursor = agendaDb.rawQuery(query, args);	 

		if (cursor.getCount() != 0) {
			cursor.moveToFirst();        
	        do {
	        	if (cursor.isAfterLast()) break;
	        	events.add(new Note(cursor.getString(0),
	        						cursor.getString(1), 
	        						cursor.getString(2), 
	        						cursor.getString(3),
	        						null, null, null));
	        }  while (cursor.moveToNext()); 
		} else {
			cursor.close();
			events = null;
		}
        cursor.close();
        return events;
	}
	/**
	 * Reads one session together with its place name and, through place, region, map and
	 * image_data, the region coordinates and map image location. Every hop is a left outer join,
	 * so a missing place or map leaves those fields null instead of dropping the session. Returns
	 * null when no session has this id.
	 */
	public static SessionDetails getSessionDetails(Context context, int _id, SQLiteDatabase agendaDb) {
        String[] args = new String[]{String.valueOf(_id)}; 
        String query = "";
        
        boolean hasColumn = hasUtcColumn(context, agendaDb, "tsession");
        String startUtc = "";
        String endUtc = "";
	    
		if (hasColumn) {
			startUtc = ", s.start_time_utc";
			endUtc = ", s.end_time_utc ";
		}
        
       	// Column order for the constructors: name, abstract, description, image location,
       	// coordinates, start, end, place name, then the optional UTC start and end at 8 and 9.
       	query = "select s.name, s.abstract, s.description, i.image_location, r.coordinates, s.start_time, s.end_time, p.name " + startUtc + endUtc + "from tsession s left outer join place p on (s.place_id = p.id) left outer join region r on (p.region_id = r.id) left outer join map m on (r.map_id = m.id) left outer join image_data i on (m.image_data_id = i.id) where s.id = ? ";
        AppLog.log("AgendaActivityProvider", "QUERY = " + query);
        Cursor cursor = agendaDb.rawQuery(query, args);

        SessionDetails details = null;
        
	    if (cursor.getCount() == 0) {cursor.close(); return null;}
        cursor.moveToFirst();
 	    
        if (hasColumn) {
        	details = new SessionDetails(
    	    		   cursor.getString(0), 
    	    		   cursor.getString(1),
    	    		   cursor.getString(2),
    	    		   cursor.getString(3),
    	    		   cursor.getString(4),
    	    		   cursor.getString(5),
    	    		   cursor.getString(6),
    	    		   cursor.getString(7),
    	    		   cursor.getString(8),
    	    		   cursor.getString(9));	        	
        } else {
        	details = new SessionDetails(
    	    		   cursor.getString(0), 
    	    		   cursor.getString(1),
    	    		   cursor.getString(2),
    	    		   cursor.getString(3),
    	    		   cursor.getString(4),
    	    		   cursor.getString(5),
    	    		   cursor.getString(6),
    	    		   cursor.getString(7));	        			        	
        }
        cursor.close();
	    return details;
	}
	
	/**
	 * Same as getVideoStreamForEvent, but reaches the stream through session_videostream for
	 * session sid; returns null when the session has no stream with a linkinfo row.
	 */
	public static VideoStreamInfo getSessionVideoStream(Context context, int sid, SQLiteDatabase agendaDb) {	
        String[] args = new String[]{String.valueOf(sid)};
		String query = "select v.videolink, l.name, l.link from videostream v join session_videostream sv join linkinfo l where v.id = sv.videostream_id and v.linkinfo_id = l.id and sv.session_id = ? LIMIT 1";
        AppLog.log("AgendaActivityProvider", "QUERY 1 = " + query);
        
        VideoStreamInfo url = null;
        
        Cursor cursor = agendaDb.rawQuery(query, args);
        if (cursor.getCount() == 0) {cursor.close(); return null;}
        if (cursor.getCount() == 1) {
        	cursor.moveToFirst();        
        	do {
        		if (cursor.isAfterLast()) break;
        		String videolink = cursor.getString(0);        		
        		LinkType linkType = LinkType.fromString(cursor.getString(2));
        		StreamType streamType = StreamType.fromString(cursor.getString(1));
        		
        		url = new VideoStreamInfo(videolink, streamType, linkType);
	        } 
	        while (cursor.moveToNext());
        }
	    cursor.close();
	    return url;
	}

	/**
	 * Lists the sessions of one conference, which must belong to congress_id, whose day range
	 * covers the given date. Each becomes a Group with place, name, a stream flag and, from two
	 * follow-up queries per session, its persons and tracks. Rows are ordered by start, end,
	 * lower-cased name and track id. Returns null when nothing matches.
	 */
	public static ArrayList<Group> getSessionsForDate(Context context, int conference_id, String date, int congress_id, SQLiteDatabase agendaDb, long timezoneOffset, Boolean showUtcDates) {
		ArrayList<Group> groups = new ArrayList<Group>();
         
        boolean hasColumn = hasUtcColumn(context, agendaDb, "tsession");
        String query = "";
        String datetime = "";
        
        // the date is bound as the second parameter
        String[] args = new String[]{String.valueOf(congress_id), String.valueOf(date)};
		// This tail closes the strftime call opened at the end of the main query, so the full
		// condition reads strftime('%Y-%m-%d', ?) between date(start) and date(end), with the
		// bound date inside the call.
		if (showUtcDates && hasColumn) {
			// The day window and the ordering both use the shifted UTC times, so in this mode
			// sessions are filtered and sorted by the shifted clock.
			datetime = ") between date(s.start_time_utc, '" + timezoneOffset + " hours') and date(s.end_time_utc, '" + timezoneOffset + " hours') order by datetime(s.start_time_utc, '" + timezoneOffset + " hours'), datetime(s.end_time_utc, '" + timezoneOffset + " hours'), lower(s.name), st.track_id";
		} else {
			datetime = ") between date(s.start_time) and date(s.end_time) order by s.start_time, s.end_time, lower(s.name), st.track_id";
		}
        
        // Only hasColumn decides the select list, so the Group gets the UTC fields at columns 6 to
        // 9 whenever the column exists, even when showUtcDates is false.
        if (hasColumn) {
        // conference_id is written into the SQL text as an int, while congress_id and date are
        // bound. Since track_id is not selected, distinct collapses the rows a session gets from
        // being on several tracks.
        query =
        "SELECT distinct s.id, s.start_time, s.end_time, p.name, s.name, sv.videostream_id, s.start_time_utc, s.end_time_utc, datetime(s.start_time_utc, '" + timezoneOffset + " hours'), datetime(s.end_time_utc, '" + timezoneOffset + " hours') " +
        "from tsession s left outer join place p on (s.place_id = p.id) " +
        "left outer join session_track st on (s.id=st.session_id) " +
    	"left join session_videostream sv on (s.id = sv.session_id) " +
        "where s.id in (select a.session_id from conference c join agenda a on (c.id = a.conference_id) where c.id = " + conference_id + " and c.congress_id = ?) " +
        "and strftime('%Y-%m-%d', ?" + datetime;
    	} else {
	        query =
	        "SELECT distinct s.id, s.start_time, s.end_time, p.name, s.name, sv.videostream_id " +
	        "from tsession s left outer join place p on (s.place_id = p.id) " +
	        "left outer join session_track st on (s.id=st.session_id) " +
	    	"left join session_videostream sv on (s.id = sv.session_id) " +
	        "where s.id in (select a.session_id from conference c join agenda a on (c.id = a.conference_id) where c.id = " + conference_id + " and c.congress_id = ?) " +
	        "and strftime('%Y-%m-%d', ?" + datetime;
    	}

	    AppLog.log("AgendaActivityProvider", "QUERY 1 = " + query);
	    Cursor cursor = agendaDb.rawQuery(query, args);
	    if (cursor.getCount() == 0) {cursor.close(); return null;}
	    if (cursor.getCount() != 0) {
	   		cursor.moveToFirst();
	   		if (hasColumn) {
				do {
					if (cursor.isAfterLast()) break;
		        	Group group = new Group(cursor.getInt(0), 
		   				     cursor.getString(1),
		   				     cursor.getString(2),
		   				     new ArrayList<Presenter>(),
		   				     cursor.getString(3),
		   				     new ArrayList<Option>(),
		   				     cursor.getString(4),
		   				  	 cursor.getString(6),
		   				  	 cursor.getString(7),
		   				  	 cursor.getString(8),
		   				  	 cursor.getString(9)); 
		        	// A non-null videostream_id marks the group active with setActive(true); a
		        	// null one is only logged.
		        	if (cursor.getString(5) == null) {
		        		AppLog.log("AgendaActivityProvider", "There is no stream available for session");
		        	} else {
		        		group.setActive(true);
		        	}
		        	groups.add(group);
	    		}       
				while (cursor.moveToNext());
			} else {
				do {
					if (cursor.isAfterLast()) break;
		        	// The local variant uses the shorter constructor, since columns 6 to 9 are not
		        	// selected.
		        	Group group = new Group(cursor.getInt(0), 
		   				     cursor.getString(1),
		   				     cursor.getString(2),
		   				     new ArrayList<Presenter>(),
		   				     cursor.getString(3),
		   				     new ArrayList<Option>(),
		   				     cursor.getString(4)); 
		        	if (cursor.getString(5) == null) {
		        		AppLog.log("AgendaActivityProvider", "There is no stream available for session");
		        	} else {
		        		group.setActive(true);
		        	}
		        	groups.add(group);
	    		}       
				while (cursor.moveToNext());
			}
	    }
	    
    	AppLog.log("AgendaActivityProvider", "Got " + groups.size() + " sessions");
	    cursor.close();
	    
		// Each group gets two follow-up queries keyed by its id: persons through session_person
		// are added to getMembers(), and tracks through session_track are added to getSections().
		// When a query returns no rows, that list is set to null instead of being left empty.
		for (Group g : groups) {
       	    args = new String[]{String.valueOf(g.getGroupId())};            

		    query =	"select ci.id, ci.name, ci.familyname " +
		    "from contactinfo ci " +
		    "join person p on (ci.id = p.contactinfo_id) " +
		    "join session_person sp on (sp.person_id = p.id) " +
		    "where sp.session_id = ? ";
			AppLog.log("AgendaActivityProvider", "QUERY 2 = " + query); 	    
		    cursor = agendaDb.rawQuery(query, args);
		 
		    // After setMembers(null) the count check below fails, so nothing is added for this
		    // group.
		    if (cursor.getCount() == 0) {
		    	cursor.close();
		    	g.setMembers(null);
		    }
		    if (cursor.getCount() != 0) {
	    		cursor.moveToFirst();
		        do {
		        	if (cursor.isAfterLast()) break;
		        	
		        	g.getMembers().add(new Presenter(cursor.getInt(0),cursor.getString(1),cursor.getString(2)));
		        } 
		        while (cursor.moveToNext());
		     }
		    cursor.close();
		    
			query =	"select t.id, t.description " +
				    "from track t join session_track st on (t.id = st.track_id) " +
				    "where st.session_id = ? ";
			AppLog.log("AgendaActivityProvider", "QUERY 2 = " + query);
		    cursor = agendaDb.rawQuery(query, args);
		    if (cursor.getCount() == 0) {
		    	cursor.close();
		    	g.setSections(null);
		    }
		    if (cursor.getCount() != 0) {
	    		cursor.moveToFirst();
		        do {
		        	if (cursor.isAfterLast()) break;
		        	
		        	g.getSections().add(new Option(cursor.getInt(0),cursor.getString(1)));
		        } 
		        while (cursor.moveToNext());
		    }
		    cursor.close();
		}
	    cursor.close();
	    
	    return groups;
	}

	
}
