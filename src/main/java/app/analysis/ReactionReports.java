/*
 * Builds the per-symptom-type report lists for the current session user. loadReportsArchived
 * recounts each non-archived type's reactions within a chosen period and saves the counts inside
 * one transaction. It then rereads the types that have reports, highest count first. topScores and
 * topProximityScores rank ingested items by their stored score rows for one type, and maxScore
 * finds the largest score in such a list.
 */
package app.analysis;

import app.EncryptedDbAdapter;

import analysis.AnalysisConfigRepository;
import analysis.ReactionDao;
import analysis.ReactionEventDao;
import analysis.ReactionEventTypeDao;
import analysis.ScoreDao;

import app.account.SessionManager;

import app.model.Account;
import app.model.AnalysisFilter;
import app.model.IngestedTag;
import app.model.SymptomType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import net.sqlcipher.database.SQLiteDatabase;

public class ReactionReports {
	private SQLiteDatabase database;
	private ReactionEventTypeDao reactionTypeDao;
	private ReactionDao reactionEventDao;
	private ScoreDao scoreDao;
	private ReactionEventDao reactionDao;
	
	public ReactionReports(SQLiteDatabase database) {
		this.database = database;	
		Account userRepo = SessionManager.createUserRepository();
		reactionTypeDao = new ReactionEventTypeDao(database, userRepo);
		reactionEventDao = new ReactionDao(database, userRepo);
		scoreDao = new ScoreDao(database);
		reactionDao = new ReactionEventDao(database, userRepo);
	}
	
	/**
	 * Returns the largest score in a list of IngestedTag items. The result is 0 for an empty list
	 * or when no score is positive.
	 */
	public float maxScore(ArrayList results) {
		float high = 0;
		
		Iterator it = results.iterator();
		while (it.hasNext()) {
			IngestedTag score = (IngestedTag)it.next();
			if (score.score > high)
				high = score.score;
		}
		return high;
	}
	
	/**
	 * periodSelected 0 counts reactions of every date. 3 uses the default filter's start and end
	 * dates, 2 the last three months, and any other value the last six months, each ending now.
	 */
	public ArrayList loadReportsArchived(int periodSelected) {
		String SQLWhere = "isarchived=0 AND deleted=0 AND user_id="+ SessionManager.getInstance().getCurrentUser().id;
		ArrayList reactionEventTypes = reactionTypeDao.queryWhere(SQLWhere);
		
		AnalysisConfigRepository r = new AnalysisConfigRepository(database, SessionManager.createUserRepository());
		AnalysisFilter defaultFilter = r.getOrCreate(-1, SessionManager.getInstance().getCurrentUser().id);
		
		EncryptedDbAdapter.beginTx(database);
		try {
			for (int i=0; i < reactionEventTypes.size();i++) {
				SymptomType tag = (SymptomType)reactionEventTypes.get(i);
				
				SQLWhere = "a.deleted=0 AND b.reactionevent_id=a._id AND b.reactioneventtype_id="+ tag.id;
				SQLWhere += " AND b.user_id="+ SessionManager.getInstance().getCurrentUser().id;
				if (periodSelected != 0) {
					if (periodSelected == 3) {
						// The stored filter dates are compared as they are, without rounding the
						// start to midnight as PeriodBounds does.
						SQLWhere += " AND a.datetime>="+ defaultFilter.startAnalysisDate +" AND a.datetime<="+ defaultFilter.endAnalysisDate;
					} else {
						GregorianCalendar startCal = (GregorianCalendar) Calendar.getInstance();
				    	// The end bound is read before the calendar is cut back to midnight, so it
				    	// is the current moment.
				    	Date currentTime = startCal.getTime();
				    	startCal.set(GregorianCalendar.HOUR_OF_DAY, 0);
				    	startCal.set(GregorianCalendar.MINUTE, 0);
				    	startCal.set(GregorianCalendar.SECOND, 0);
				    	startCal.set(GregorianCalendar.MILLISECOND, 0);
				    	int value = periodSelected == 2 ? -3 : -6;
				    	startCal.add(GregorianCalendar.MONTH, value);
				    	Date startTime = startCal.getTime();
				    	SQLWhere += " AND a.datetime>="+ startTime.getTime() +" AND a.datetime<="+ currentTime.getTime();
					}
				}
				// Each type's count is written to weight and saved through saveWithoutTransaction,
				// inside the transaction begun above.
				tag.weight = reactionDao.countQuery("reactionevent a, reaction b", SQLWhere);
				reactionTypeDao.saveWithoutTransaction(tag, false);
			}
			// Only reaching this line marks the transaction successful. After an exception the
			// stack trace is printed and endTransaction rolls back the counts saved in the loop.
			// The method still goes on to reread and return the list.
			database.setTransactionSuccessful();			
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			database.endTransaction();
		}
		
		// A fresh query rereads the list, keeping types whose reportcount is above 0, highest
		// first and then by name.
		SQLWhere = "isarchived=0 AND deleted=0 AND user_id="+ SessionManager.getInstance().getCurrentUser().id +" AND reportcount>0 order by reportcount desc, name asc";
		
		reactionEventTypes = reactionTypeDao.queryWhere(SQLWhere);
		
		return reactionEventTypes;
	}
	
	public ArrayList topScores(SymptomType reactionEventType) {
		String join = "scores a";
		join += ", ingested b";
		
		// Pairs each score with its ingested item by uuid. Keeps only positive average scores for
		// items with at least one ingested event. Ties fall back to the associated event count,
		// then to the name.
		String SQLWhere = "a.ingesteduuid=b.uuid AND a.reactioneventtype_id="+ reactionEventType.id +" AND a.user_id="+ SessionManager.getInstance().getCurrentUser().id +" AND a.averagescore>0 AND b.numberofingestedevents>0";
		String orderBy = "a.averagescore DESC, a.numberofeventsassoc DESC, b.name ASC";
		
		ArrayList scores = scoreDao.queryJoined(join, SQLWhere, orderBy, "100");
		return scores;
	}
	
	public ArrayList topProximityScores(SymptomType reactionEventType) {
		String join = "scores a";
		join += ", ingested b";
		
		// Same join as topScores, but ranked by proximity score, with the item's ingested event
		// count as the first tie-breaker.
		String SQLWhere = "a.ingesteduuid=b.uuid AND a.reactioneventtype_id="+ reactionEventType.id +" AND a.user_id="+ SessionManager.getInstance().getCurrentUser().id +" AND a.proxscore>0 AND b.numberofingestedevents>0";
		String orderBy = "a.proxscore DESC, b.numberofingestedevents DESC, b.name ASC";
		
		ArrayList scores = scoreDao.queryJoined(join, SQLWhere, orderBy, "100");
		return scores;
	}
}
