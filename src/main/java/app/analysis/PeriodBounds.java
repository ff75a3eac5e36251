/*
 * Turns an AnalysisFilter's periodPreset into epoch-millisecond bounds. Preset 3 uses the filter's
 * stored start and end dates. Presets 1 and 2 run from local midnight six or three months ago up
 * to now. Any other preset gives -1 for both ends.
 */
package app.analysis;

import analysis.IngestedDetailDao;
import analysis.IngestedEventDao;
import analysis.IngestedItemDao;
import analysis.IngestedToIngestedDao;
import analysis.ReactionEventDao;

import app.model.Account;
import app.model.AnalysisFilter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.sqlcipher.database.SQLiteDatabase;

public class PeriodBounds {
	private IngestedItemDao ingestedEventDao;
	private IngestedToIngestedDao reportPeriodDao;
	private IngestedDetailDao flattenedDao;
	private IngestedEventDao ingestedDetailDao;
	private ReactionEventDao reactionDao;
	
	public PeriodBounds(SQLiteDatabase database, Account userRepo) {
		ingestedEventDao = new IngestedItemDao(database, userRepo);	
		reportPeriodDao = new IngestedToIngestedDao(database, userRepo);	
		flattenedDao = new IngestedDetailDao(database, userRepo);
		ingestedDetailDao = new IngestedEventDao(database, userRepo);
		reactionDao = new ReactionEventDao(database, userRepo);
	}
	
	/**
	 * Preset 3 returns endAnalysisDate unchanged, not rounded to a day boundary. Presets 1 and 2
	 * return the moment of the call.
	 */
	public long getEndTime(AnalysisFilter filter) {
		long endDate = -1l;
		
		if (filter.periodPreset == 3) {
			endDate = filter.endAnalysisDate;
		} else if (filter.periodPreset == 1 || filter.periodPreset == 2) {
			Date endTime = ((GregorianCalendar) Calendar.getInstance()).getTime();
			endDate = endTime.getTime();
		}
		
		return endDate;		
	}	
	
	public long getStartTime(AnalysisFilter filter) {
		long startTime = -1l;
		final GregorianCalendar startCal = (GregorianCalendar) Calendar.getInstance();
		
		// This truncation applies to presets 1 and 2. Preset 3 replaces the whole time with the
		// stored start, so it truncates again below.
		startCal.set(GregorianCalendar.HOUR_OF_DAY, 0);
		startCal.set(GregorianCalendar.MINUTE, 0);
		startCal.set(GregorianCalendar.SECOND, 0);
		startCal.set(GregorianCalendar.MILLISECOND, 0);
		
		if (filter.periodPreset == 3) {
			startCal.setTimeInMillis(filter.startAnalysisDate);
			startCal.set(GregorianCalendar.HOUR_OF_DAY, 0);
			startCal.set(GregorianCalendar.MINUTE, 0);
			startCal.set(GregorianCalendar.SECOND, 0);
			startCal.set(GregorianCalendar.MILLISECOND, 0);
			startTime = startCal.getTime().getTime();
		} else if (filter.periodPreset == 1 || filter.periodPreset == 2) {
			int value = -6;
			if (filter.periodPreset == 2) {
				// Integer halving turns -6 into -3, so preset 2 looks back three months.
				value = value / 2;
			}
			startCal.add(GregorianCalendar.MONTH, value);
			startTime = startCal.getTime().getTime();
		}
		
		return startTime;
	}
}
