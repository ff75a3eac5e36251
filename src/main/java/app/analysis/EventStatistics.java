/*
 * Computes statistics over the current user's reactions and ingestions stored in the SQLCipher
 * database: time-bucketed histograms, per-bucket average intensities, counts of a food's
 * ingestions in the hours before matching reactions, a two-point line fit, and a peak-prominence
 * ratio over a smoothed series. Histograms are Hashtables from Integer bucket index to Float
 * value, pre-filled with zeros, which is the shape fitLine expects. bucketCount and the two
 * calendar histograms share the bucketSize codes 12 for months, 3 or 6 for weeks, and 1 for days.
 * Every query appends the id of SessionManager's current user, so one must be set before any call.
 */
package app.analysis;

import analysis.AnalysisConfigRepository;
import analysis.IngestedDetailDao;
import analysis.IngestedEventDao;
import analysis.IngestedItemDao;
import analysis.IngestedToIngestedDao;
import analysis.ReactionDao;
import analysis.ReactionEventDao;
import analysis.ReactionEventTypeDao;

import app.account.SessionManager;

import app.model.AnalysisFilter;
import app.model.Account;
import app.model.FoodItem;
import app.model.IngestedEvent;
import app.model.Reaction;
import app.model.Reaction2;
import app.model.SymptomType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Weeks;

import net.sqlcipher.database.SQLiteDatabase;

public class EventStatistics {
	private SQLiteDatabase database;
	private IngestedItemDao ingestedEventDao;
	private IngestedDetailDao flattenedDao;
	private IngestedEventDao ingestedDetailDao;
	private ReactionDao eventDao;
	private ReactionEventDao reactionDao;
	private ReactionEventTypeDao reactionTypeDao;
	private IngestedToIngestedDao reportPeriodDao;
	private PeriodBounds periodBounds;		
	
	/**
	 * Builds every DAO and the PeriodBounds helper on the same database handle and on one user
	 * repository taken from SessionManager.
	 */
	public EventStatistics(SQLiteDatabase database) {
		this.database = database;		
		Account userRepo = SessionManager.createUserRepository();
		ingestedEventDao = new IngestedItemDao(database, userRepo);
		flattenedDao = new IngestedDetailDao(database, userRepo);
		ingestedDetailDao = new IngestedEventDao(database, userRepo);		
		eventDao = new ReactionDao(database, userRepo);
		reactionDao = new ReactionEventDao(database, userRepo);
		reactionTypeDao = new ReactionEventTypeDao(database, userRepo);
		reportPeriodDao = new IngestedToIngestedDao(database, userRepo);	
		periodBounds = new PeriodBounds(database, userRepo);
	}
	
	/**
	 * Returns an array two elements longer than the input. Each output point weights its padded
	 * neighbours at 0.8 and itself at 1.0, so the series tapers at both ends. Example: {1, 0, 0}
	 * pads to {0, 1, 0, 0, 0} and yields {0.8, 1, 0.8, 0, 0}. The extra trailing point gives
	 * peakProminence a drop after a peak on the last input value.
	 */
	private float[] smooth(float input[])
	{
		// pad with a zero at each end, then apply a 0.8 / 1.0 / 0.8 kernel
		float w[] = new float[input.length + 2];
		System.arraycopy(input, 0, w, 1, input.length);
		w[0] = 0;
		w[w.length - 1] = 0;
		float y[] = new float[w.length];
		int j = 0;
		y[j++] = w[0] * 1.0f + w[1] * 0.8f;
		for (int i=0; i < input.length; i++) {
			y[j++] = w[i]*0.8f + w[i+1]*1.0f + w[i+2]*0.8f;
		}
		// Mirrors the first output point: 0.8 times the last input value, one step past the last
		// full kernel.
		y[j] = w[w.length-2] * 0.8f + w[w.length-1] * 1.0f;
		return y;
	}
	
	/**
	 * Returns the user's undeleted ingested events that have a detail row whose ingesteduuid is
	 * one of the ingestedparent_uuid values listed for the food in the flattened table, dated from
	 * startDate onward.
	 */
	private ArrayList queryIngestedEvents(FoodItem food, Date startDate, Date endDate) {
		String query = "SELECT e.* FROM " +
				"ingestedevent e, ingesteddetail d WHERE d.ingestedevent_id = e._id AND " +
				"d.ingesteduuid IN ("+ 
				"SELECT ingestedparent_uuid FROM " +
				"flattened WHERE ingestedchild_uuid = "+ "'" + food.uuid + "'" +
				") AND e.deleted = 0";
		
		// The upper bound is the current time, read when the query is built.
		Date currDate = new Date();
		
		query += " AND "+ "datetime>=" +startDate.getTime();
		query += " AND datetime<="+ currDate.getTime();
		
		String SQLWhere = query;
		SQLWhere += " AND user_id="+ SessionManager.getInstance().getCurrentUser().id;
		ArrayList events = ingestedDetailDao.findByRawSql(SQLWhere);
		return events;
	}
	
	/**
	 * Fits y = slope * x + b through two points: the mean value of each half of the positive
	 * samples, placed at the centre of that half's key range. Keys must be Integer and values
	 * Float. Zero and NaN entries are dropped before the split. Returns [b, slope] as Floats, or
	 * null when fewer than three samples remain. Example: keys 0..4 with values 1..5 give halves
	 * 0..2 and 2..4, means 2 and 4, and centres 1 and 3, so the slope is 1 and b is 1.
	 */
	private ArrayList computeLinearFit(Hashtable data, double error) {
		List keys = Collections.list(data.keys());
		// Sorting the keys keeps x ascending, so the first and last entries of each half bound its
		// x range.
		Collections.sort(keys);
		ArrayList splitPeak = new ArrayList();
		ArrayList x = new ArrayList();
		Iterator it = keys.iterator();
		while(it.hasNext()) {
			Integer key = (Integer) it.next();
			Float fvalue = (Float) data.get(key);
			float value = (float)fvalue;
			
			if (!Float.isNaN(value) && value > 0.0f) {
				splitPeak.add(fvalue);
				x.add((float)key.intValue());
			}
		}
		
		if (x.size() < 3) return null;
		
		// Example with five samples: p1 = 2, p2 = 3 and p1Count = 3, so both halves contain index
		// 2.
		int p1 = (int)x.size()/2;
		int p2 = x.size()-p1;
		// the first half takes the middle point when the count is odd
		int p1Count = p1;
		if (x.size() % 2 == 1) p1Count++;
		
		float sum = 0;
		int i = 0;
		while(i < p1Count) {
			sum += (float)splitPeak.get(i);
			i++;
		}
		float meanP1x = sum / p1Count;
		
		i = p1;
		sum = 0.0f;
		while(i < p1 + p2) {
			sum += (float)splitPeak.get(i);
			i++;
		}
		
		float meanP2x = sum / p2;
		
		float x1 = (float)x.get(0);
		float xp1 = (float)x.get(p1Count-1);
		float x2 = (float)x.get(p1);
		float xp2 = (float)x.get(p1+p2-1);
		
		/*
		y = mx + b
		*/
		
		float centroid_x1 = x1 + (xp1-x1)/2.0f;
		float centroid_x2 = x2 + (xp2-x2)/2.0f;
		
		float xdiff = centroid_x2 - centroid_x1;
		float ydiff = meanP2x - meanP1x;
		
		float slope = ydiff / xdiff;
		
		float b = meanP1x - slope*centroid_x1;
		
		ArrayList values = new ArrayList();
		values.add(new Float(b));
		values.add(new Float(slope));		
		
		return values;
	}
	
	/**
	 * Whole weeks between the two instants, truncated toward zero; for example, 10 days gives 1.
	 * The divisor 604,800,000 ms still fits in an int.
	 */
	private long weeksBetween(Date start, Date end) {
	    return (end.getTime() - start.getTime()) / (24*60*60*1000*7);
	}
	
	/**
	 * For each qualifying reaction of the given type, counts the food's ingestions in the
	 * look-back window by how many bucket widths they came before the reaction. Bucket 0 is the
	 * slot nearest the reaction. A reaction qualifies if it passes the threshold in the type's own
	 * filter and, when the global filter (id -1) has a positive period preset, falls inside the
	 * PeriodBounds range. An ingestion is counted for every reaction whose window contains it.
	 */
	public Hashtable preReactionHistogram(FoodItem foodItem, SymptomType reactionEventType, int bucketSize, int startTimeBeforeMin) {		
		AnalysisConfigRepository r = new AnalysisConfigRepository(database, SessionManager.createUserRepository());
		AnalysisFilter filter = r.getOrCreate(-1, SessionManager.getInstance().getCurrentUser().id);
		AnalysisFilter eventFilter = r.getOrCreate(reactionEventType.id, SessionManager.getInstance().getCurrentUser().id);
		
		Hashtable histogram = new Hashtable();
		
		// Integer division sets the bucket count: 120 minutes at 30 per bucket gives keys 0..3.
		// bucketSize must be non-zero.
		for (int i=0; i < startTimeBeforeMin/bucketSize; i++) {
			histogram.put(i, (float)0);
		}
		
		String SQLWhere = "isselected=1 AND user_id="+ SessionManager.getInstance().getCurrentUser().id + " AND deleted = 0";
		ArrayList selectedTypes = reactionTypeDao.queryWhere(SQLWhere); 
		ArrayList IDs = new ArrayList();
		for (int i=0;i < selectedTypes.size();i++) {
			SymptomType tag = (SymptomType)selectedTypes.get(i);
			IDs.add(tag.id);
		}
		
		ReactionEventDao rdao = new ReactionEventDao(database, SessionManager.createUserRepository());
		
		// The type's filter decides whether intensities at or above its threshold count as
		// reactions, or those at or below it.
		String threshOp = "<=";
		if (eventFilter.greaterThan)
			threshOp = ">=";		

		SQLWhere = "b.reactionevent_id=a._id AND b.reactioneventtype_id="+reactionEventType.id +
				" AND b.intensity"+threshOp+eventFilter.intensityThreshold +
				" AND a.deleted=0 AND b.user_id="+SessionManager.getInstance().getCurrentUser().id;
		
		if (filter.periodPreset > 0) {
			SQLWhere += " AND a.datetime>=" + periodBounds.getStartTime(filter);
			SQLWhere += " AND a.datetime<=" + periodBounds.getEndTime(filter);
		}
		ArrayList reactionEvents = rdao.queryJoin("reactionevent a, reaction b", SQLWhere);		
		Iterator it = reactionEvents.iterator();
		while (it.hasNext()) {
			Reaction2 event = (Reaction2)it.next();
			
			String query = "SELECT e.* FROM " +
					"ingestedevent e, ingesteddetail d WHERE d.ingestedevent_id = e._id AND " +
					"d.ingesteduuid IN ("+ 
					"SELECT ingestedparent_uuid FROM " +
					"flattened WHERE ingestedchild_uuid = "+ "'" + foodItem.uuid + "'" +
					") AND e.deleted = 0";
			
			// Ingestions are searched from analysisWindow hours before the reaction up to its
			// timestamp.
			query += " AND datetime>="+ (event.timestamp.getTime() - 60*60*1000*eventFilter.analysisWindow);
			query += " AND datetime<="+ (event.timestamp.getTime());			
			
			query += " AND user_id="+ SessionManager.getInstance().getCurrentUser().id;
			ArrayList events = ingestedDetailDao.findByRawSql(query);
			
			Iterator ingestedEventsIt = events.iterator();
			while (ingestedEventsIt.hasNext()) {
				IngestedEvent ingestedEvent = (IngestedEvent)ingestedEventsIt.next();
				
				long diff = event.timestamp.getTime() - ingestedEvent.timestamp.getTime();
				
				// diff / 1000L is long division, so sub-second remainders are dropped before the
				// value becomes minutes.
				float seconds = diff / 1000L;
				float minutes = (float)seconds / 60.0f;
				
				int bucketMinutes = bucketSize;
				
				// Example: an ingestion 75 minutes before the reaction, with 30-minute buckets,
				// lands in bucket floor(2.5) = 2.
				int bucket = (int) Math.floor(minutes/ bucketMinutes);
				
				// Ingestions older than the histogram's span are ignored, for example when
				// analysisWindow reaches further back than startTimeBeforeMin.
				if (bucket < histogram.size()) {
					Object histVal = histogram.get(bucket);
					if (histVal != null) {				
						float val = (float)histVal;
						histogram.put(bucket, val+1.0f);
					}
				}
			}
		}
		
		return histogram;
	}
	
	/**
	 * Counts the user's undeleted reactions of a type from startDate onward, bucketed by calendar
	 * unit according to bucketSize. A reaction counts if its intensity is at or above the given
	 * intensity, or at or below it, as filter.greaterThan chooses. Only greaterThan is read from
	 * the filter. Reactions outside buckets 0..buckets-1 are dropped, and a bucketSize other than
	 * 1, 3, 6 or 12 yields no buckets.
	 */
	public Hashtable periodHistogram(SymptomType reactionEventType, Date startDate, int bucketSize, int intensity, AnalysisFilter filter) {
		String threshOp = "<=";
		if (filter.greaterThan)
			threshOp = ">=";
		
		int buckets = bucketCount(startDate, bucketSize);
			
		Hashtable histogram = new Hashtable();
		
		for (int i=0; i < buckets; i++) {
			histogram.put(i, (float)0);
		}
		
		GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
		cal.setTime(startDate);
		int startYear = cal.get(GregorianCalendar.YEAR);
		int startMonth = cal.get(GregorianCalendar.MONTH)+1;
		int startWeek = cal.get(GregorianCalendar.WEEK_OF_YEAR);
		int startDay = cal.get(GregorianCalendar.DAY_OF_YEAR);
		
		// Moves to the Monday of startDate's week and keeps the time of day. DAY_OF_WEEK counts
		// Sunday as 1, so a Wednesday shifts back 2 days and a Sunday moves forward 1 day to the
		// following Monday.
		cal.add(Calendar.DAY_OF_MONTH, 2-cal.get(GregorianCalendar.DAY_OF_WEEK));
		Date bucketStartDay = cal.getTime();
		
		String SQLWhere = "b.reactionevent_id=a._id AND b.reactioneventtype_id="+reactionEventType.id +
				" AND b.intensity"+threshOp+intensity +
				" AND a.datetime>="+ startDate.getTime() + " AND a.deleted=0 AND a.user_id="+SessionManager.getInstance().getCurrentUser().id;
		
		ArrayList reactionEvents = reactionDao.queryJoin("reactionevent a, reaction b", SQLWhere);
		Iterator it = reactionEvents.iterator();
		while (it.hasNext()) {
			Reaction2 event = (Reaction2)it.next();
			int bucket = 0;
			
			if (bucketSize == 12) {
				cal.setTime(event.timestamp);
				int currMonth = cal.get(GregorianCalendar.MONTH)+1;
				int currYear = cal.get(GregorianCalendar.YEAR);
				// Month bucket example: a start in November and a reaction the next February give
				// 2 - 11 + 12 = 3.
				bucket = currMonth - startMonth + (currYear - startYear)*12;
			} else if (bucketSize == 6 || bucketSize == 3) {
				int currWeek, currYear;
				cal.setTime(event.timestamp);
				currWeek = cal.get(GregorianCalendar.WEEK_OF_YEAR);
				currYear = cal.get(GregorianCalendar.YEAR);
				
				// Joda counts only full weeks, so a reaction 13 days after bucketStartDay lands in
				// bucket 1.
				bucket = Weeks.weeksBetween(new DateTime(bucketStartDay), new DateTime(event.timestamp)).getWeeks();
			} else if (bucketSize == 1) {
				int currDay, currYear;
				cal.setTime(event.timestamp);
				currDay = cal.get(GregorianCalendar.DAY_OF_YEAR);
				currYear = cal.get(GregorianCalendar.YEAR);
				
				// Example: from day 360 to day 3 of the next year gives 3 - 360 + 365 = 8.
				bucket = currDay - startDay + (currYear - startYear)*365;
			}
			
			// In month mode this drops reactions twelve or more months after the start month,
			// since bucketCount returns 12.
			if (bucket < buckets && bucket >= 0) {
				float val = (float)histogram.get(bucket);
				histogram.put(bucket, val+1.0f);
			}
		}
				
		return histogram;
	}	
	
	/**
	 * Returns local midnight of the day that lies bucketSize months before endDate; for example, 3
	 * gives midnight three months earlier.
	 */
	public Date shiftedStartDate(Date endDate, int bucketSize) {
		GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();		
		cal.setTime(endDate);
		int startYear = cal.get(GregorianCalendar.YEAR);
		
		Date d = null;
		
		if (bucketSize > 1) {
			cal.add(GregorianCalendar.MONTH, -bucketSize);
			cal.set(GregorianCalendar.WEEK_OF_YEAR, cal.get(GregorianCalendar.WEEK_OF_YEAR));
			d = cal.getTime();			
		} else {
			cal.add(GregorianCalendar.MONTH, -bucketSize);
			d = cal.getTime();			
		}
		cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
		cal.set(GregorianCalendar.MINUTE, 0);
		cal.set(GregorianCalendar.SECOND, 0);
		cal.set(GregorianCalendar.MILLISECOND, 0);
		
		d = cal.getTime();
		return d;
	}
	
	/**
	 * Averages reaction intensity per week or per day over a window that ends today, and returns a
	 * Hashtable from bucket index to average. In week mode the window starts bucketSize - 1 weeks
	 * before today's midnight. Otherwise it starts one month back plus one day, and bucketSize is
	 * the number of day buckets kept.
	 */
	public Hashtable scoreAverages(SymptomType reactionEventType, boolean useWeeks, double bucketSize, int intensity, AnalysisFilter filter) {
		GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
		
		cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
		cal.set(GregorianCalendar.MINUTE, 0);
		cal.set(GregorianCalendar.SECOND, 0);
		cal.set(GregorianCalendar.MILLISECOND, 0);		
		
		Date d = null;
		
		if (useWeeks) {
			// Example: bucketSize 4 moves back 3 weeks, so buckets 0..3 cover three earlier weeks
			// plus the current one.
			cal.add(GregorianCalendar.WEEK_OF_YEAR, (int)(-bucketSize + 1));			
		}
		else {
			cal.add(GregorianCalendar.MONTH, -1);
			cal.add(GregorianCalendar.DAY_OF_MONTH, 1);
		}
		
		d = cal.getTime();		
		Date startDate = d;
		
		Hashtable values = new Hashtable();
		Hashtable counts = new Hashtable();
		for (int i=0; i < bucketSize; i++) {
			values.put(i, (float)0);
			counts.put(i, (float)0);
		}
		
		String SQLWhere = "b.reactionevent_id=a._id"+
				" AND b.reactioneventtype_id="+reactionEventType.id +
				" AND a.datetime>="+ startDate.getTime() +
				" AND a.deleted=0 AND a.user_id="+SessionManager.getInstance().getCurrentUser().id;
		
		ArrayList reactionEvents = reactionDao.queryJoin("reactionevent a, reaction b", SQLWhere);		
		Iterator it = reactionEvents.iterator();
		while (it.hasNext()) {
			Reaction2 event = (Reaction2)it.next();
			int bucket = 0;
			
			if (useWeeks) {
				cal.setTime(event.timestamp);
				// With minimal days set to 1, the week holding January 1 is week 1. The setting
				// stays on cal for the rest of the loop.
				cal.setMinimalDaysInFirstWeek(1);
				int tstampWeek = (int)cal.get(GregorianCalendar.WEEK_OF_YEAR);
				int tstampYear = cal.get(GregorianCalendar.YEAR);
				
				cal.setTime(startDate);
				cal.setMinimalDaysInFirstWeek(1);
				int startWeek = (int)cal.get(GregorianCalendar.WEEK_OF_YEAR);
				int startYear = cal.get(GregorianCalendar.YEAR);
				
				// The net bucket is tstampWeek - startWeek, with 52 weeks added per year crossed.
				// Example: start in week 51 and a reaction in week 2 of the next year give 2 - 51
				// + 1 = -48, then plus 52 - 1, which is 3.
				bucket = tstampWeek- startWeek + 1;
				
				if (bucket < 0 && (tstampYear - startYear) > 0) { //adjust for going over a year boundary
					int yearDiff = tstampYear - startYear;
					bucket = bucket + yearDiff*52 - 1;
				} else {
					bucket = bucket - 1;
				}				
				
			} else {
				cal.setTime(event.timestamp);				
				int tstampDay = (int)cal.get(GregorianCalendar.DAY_OF_YEAR);
				int tstampMonth = (int)cal.get(GregorianCalendar.MONTH);				
				int tstampYear = cal.get(GregorianCalendar.YEAR);
				
				cal.setTime(startDate);
				int startDay = (int)cal.get(GregorianCalendar.DAY_OF_YEAR);
				int startMonth = (int)cal.get(GregorianCalendar.MONTH);
				int startYear = cal.get(GregorianCalendar.YEAR);
				
				// Day mode uses the day-of-year difference plus 365 per year, as periodHistogram
				// does.
				bucket = tstampDay - startDay;
				int yearDiff = (tstampYear - startYear);
				bucket += yearDiff*365;
			}
			
			if (bucket < bucketSize && bucket >= 0) {
				float val = (float)values.get(bucket);
				float counterValue = (float)counts.get(bucket);
				//query ReactionEvent to get score
				
				SQLWhere = "reactionevent_id="+ event.id +" AND reactioneventtype_id="+ reactionEventType.id +" AND user_id="+ SessionManager.getInstance().getCurrentUser().id;
				ArrayList types = eventDao.findWhere(SQLWhere);			
				Reaction reactionEvent = types.size() > 0 ? (Reaction) types.get(0) : null;			
				if (reactionEvent != null) {
					val += reactionEvent.intensity;
					
					counterValue++;
					counts.put(bucket, counterValue);
				} else {
					val = 0;
				}
			
				values.put(bucket, val);
			}
		}	
		
		// Turns sums into means: intensities 3 and 5 in one bucket give 8 / 2 = 4. A bucket with a
		// zero count or a zero sum stays 0.
		for (int i=0; i < bucketSize; i++) {
			float value = (float)values.get(i);
			float counterValue = (float)counts.get(i);	
			float val = 0;
			if (counterValue > 0 && value > 0) {
				val = value / counterValue;
			}
			
			values.put(i, val);
		}
		
		return values;
	}
	
	/**
	 * Uses the same bucketing as periodHistogram, but over the food's ingested events returned by
	 * queryIngestedEvents, adding one per row. The number of buckets comes from bucketCount,
	 * measured from startDate to now.
	 */
	public Hashtable ingestedEventHistogram(FoodItem foodItem, int bucketSize, Date startDate, Date endDate) {
		int buckets = bucketCount(startDate, bucketSize);
		
		Hashtable histogram = new Hashtable();
		
		for (int i=0; i < buckets; i++) {
			histogram.put(i, (float)0);
		}
		
		ArrayList events = queryIngestedEvents(foodItem, startDate, endDate);
		
		GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
		cal.setTime(startDate);
		int startYear = cal.get(GregorianCalendar.YEAR);
		int startMonth = cal.get(GregorianCalendar.MONTH)+1;
		int startWeek = cal.get(GregorianCalendar.WEEK_OF_YEAR);
		int startDay = cal.get(GregorianCalendar.DAY_OF_YEAR);
		
		// Finds the Monday of startDate's week, as periodHistogram does; it is the origin for
		// weekly buckets.
		cal.add(Calendar.DAY_OF_MONTH, 2-cal.get(GregorianCalendar.DAY_OF_WEEK));
		Date bucketStartDay = cal.getTime();
		
		Iterator it = events.iterator();
		while (it.hasNext()) {
			IngestedEvent event = (IngestedEvent)it.next();
			int bucket = 0;
			
			if (bucketSize == 12) {
				cal.setTime(event.timestamp);
				int currMonth = cal.get(GregorianCalendar.MONTH)+1;
				int currYear = cal.get(GregorianCalendar.YEAR);
				bucket = currMonth - startMonth + (currYear - startYear)*12;
			} else if (bucketSize == 6 || bucketSize == 3) {
				int currWeek, currYear;
				cal.setTime(event.timestamp);
				currWeek = cal.get(GregorianCalendar.WEEK_OF_YEAR);
				currYear = cal.get(GregorianCalendar.YEAR);
				
				bucket = Weeks.weeksBetween(new DateTime(bucketStartDay), new DateTime(event.timestamp)).getWeeks();
			} else if (bucketSize == 1) {
				int currDay, currYear;
				cal.setTime(event.timestamp);
				currDay = cal.get(GregorianCalendar.DAY_OF_YEAR);
				currYear = cal.get(GregorianCalendar.YEAR);
				
				bucket = currDay - startDay + (currYear - startYear)*365;
			}
			
			if (bucket < buckets && bucket >= 0) {
				float val = (float)histogram.get(bucket);
				histogram.put(bucket, val+1.0f);
			}
		}
		
		return histogram;
	}
	
	/**
	 * Whole 24-hour days between two instants, truncated toward zero; for example, 36 hours gives
	 * 1.
	 */
	private long daysBetween(Date d1, Date d2) {			
		return (d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24);
	}
	
	/**
	 * Returns [intercept, slope] from computeLinearFit for a histogram built here, or null when
	 * fewer than three buckets hold positive values.
	 */
	public ArrayList fitLine(Hashtable histogram, double error) {
		return computeLinearFit(histogram, error);				
	}
	
	/**
	 * Divides the height of the smoothed series' highest peak by a runner-up peak, with the
	 * divisor raised to at least 1. Example: if smoothing yields {0, 2, 0, 0, 0, 0, 5, 0}, the
	 * peaks are 2 at index 1 and 5 at index 6. Since 6 is more than 1 + 3, the 2 becomes the
	 * runner-up, and the result is 5 / 2 = 2.5.
	 */
	public float peakProminence(float input[]) {
		float y[] = smooth(input);
		
		int i = -1;
		float before = 0;
		float beforeTemp = 0;
		float temp = 0;
		boolean direction = true;
		int peak = -1;			
		
		for (float point: y) {
			i++;
			// A drop right after a rising or flat step marks the previous point, at index i - 1,
			// as a local maximum.
			if (point < before) {
				if (direction) {
					if (before > temp) {
						// the old highest peak becomes the runner-up only if it lies more than 3 points back
						if (i-1 > peak+3)
							beforeTemp = temp;
						peak = i-1;
						temp = before;						
					} else if (before > beforeTemp) {
						if (i-1 > peak+3)
							beforeTemp = before; 
					}					
				}
				direction = false;
			} else {
				direction = true;	
			}
			before = point;
		}		
		
		// When the runner-up is below 1, or there is none, the divisor is 1 and the result is the
		// raw peak height.
		float value = temp/(beforeTemp < 1.0f ? 1.0f : beforeTemp);
		return value;
	}
	
	/**
	 * Number of buckets from startDate to now: weeks + 1 for bucketSize 3 or 6, days + 1 for 1, a
	 * fixed 12 for 12, and 0 for any other size. Example: a start 10 days ago gives 2 weekly or 11
	 * daily buckets.
	 */
	public int bucketCount(Date startDate, int bucketSize) {
		long days = 0;
		int buckets = 0;
		
		Date nowDate = new Date();
		
		if (bucketSize == 3 || bucketSize == 6) {
			days = weeksBetween(startDate, nowDate);
			buckets = (int) days + 1;	
		} else if (bucketSize == 12) {
			buckets = bucketSize;
		} else if (bucketSize == 1) {
			days = daysBetween(startDate, nowDate);
			buckets = (int) days + 1;
		}
		
		return buckets;
	}
}
