package com.zennorex.workspace.lib.analysis.result;

import android.content.Context;
import android.database.Cursor;

import unnamed.AnalysisResultColumns;
import unnamed.AnalysisResultContentValues;
import unnamed.AnalysisResultCursor;
import unnamed.AnalysisResultSelection;
import unnamed.ThreatAnalysisResult;

/**
 * The analysis results from the remote server should be stored locally for further uses. This class
 * provides necessary utill methods for the purpose of storing an analysis result locally on the
 * device. It will also use for the purpose of fetching already saved analysis results.
 */
public class AnalysisResultStore {

	private Context context;

	public AnalysisResultStore(Context context) {
		this.context = context;
	}

	/**
	 * Requests with id -1 or a null result are skipped silently. The id is stored as a string.
	 */
	public void saveResult(long requestId, ThreatAnalysisResult result) {
		if (requestId != -1 && result != null) {
			AnalysisResultContentValues contentValues = new AnalysisResultContentValues();
			contentValues.setRequestId(String.valueOf(requestId));
			contentValues
					.setThreatLevel(ThreatAnalysisResult.threatLevelToString(result.getThreatLevel()));
			contentValues.setCertInfo(result.getCertInfo());
			contentValues.setRawReport(result.getReport());
			context.getContentResolver().insert(AnalysisResultColumns.CONTENT_URI,
					contentValues.getValues());
		}
	}

	/**
	 * Returns null when no row matches. Only the first matching row is read.
	 */
	public ThreatAnalysisResult loadResult(long requestId) {
		ThreatAnalysisResult threatAnalysisResult = null;
		AnalysisResultSelection analysisResultSelection = new AnalysisResultSelection();
		analysisResultSelection.whereRequestId(String.valueOf(requestId));
		Cursor cursor = context.getContentResolver().query(AnalysisResultColumns.CONTENT_URI,
				AnalysisResultColumns.PROJECTION, analysisResultSelection.getSelection(),
				analysisResultSelection.getSelectionArgs(), null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			AnalysisResultCursor analysisResultCursor = new AnalysisResultCursor(cursor);
			threatAnalysisResult =
					new ThreatAnalysisResult(ThreatAnalysisResult.parseThreatLevel(analysisResultCursor
							.getThreatLevel()));
			threatAnalysisResult.setCertInfo(analysisResultCursor.getCertInfo());
			threatAnalysisResult.setReport(analysisResultCursor.getRawReport());
		}
		cursor.close();
		return threatAnalysisResult;
	}

}
