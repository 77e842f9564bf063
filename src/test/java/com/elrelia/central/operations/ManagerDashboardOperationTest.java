package com.elrelia.central.operations;

import static org.junit.Assert.assertEquals;

import com.elrelia.central.data.dao.manager.IdlingHistoryItem;
import com.elrelia.central.data.dao.manager.IdlingPanel;
import com.elrelia.central.data.dao.manager.Manager;
import com.elrelia.central.data.dao.manager.SafetyHistoryItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server sends the history newest first; the graph draws it in list order, oldest on the left.
 * Idling values may come whole or with a fraction part.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerDashboardOperationTest {

	/**
	 * The months of the safety and idling histories the dashboard gets for a reply with these months,
	 * newest first; each item's score and rate is its month.
	 */
	private static List<Integer> history(Integer... months) throws Exception {
		StringBuilder safety = new StringBuilder();
		StringBuilder idling = new StringBuilder();
		for (int month : months) {
			// Each month gives one history item. Its score and rate equal the month, so the order
			// can be read back.
			String date = String.format("\"Date\":\"2026-%02d-01T00:00:00\",\"Level\":1", month);
			safety.append(safety.length() > 0 ? "," : "").append("{" + date + ",\"Score\":" + month + "}");
			// Rates are written with ".0" so this path covers the fraction form.
			// wholeIdlingValuesAreRead covers the whole form.
			idling.append(idling.length() > 0 ? "," : "").append("{" + date + ",\"Rate\":" + month + ".0}");
		}
		Manager manager = (Manager) new ManagerDashboardOperation("", "", "", true).parseResponse("{\"Errors\":[],"
				+ "\"Safety\":{\"SafetyHistory\":[" + safety + "]},\"Idling\":{\"IdlingHistory\":[" + idling + "]}}")
				.get(ManagerDashboardOperation.OPERATION_RESPONSE_DATA_KEY_MANAGER);
		List<Integer> shown = new ArrayList<Integer>();
		for (SafetyHistoryItem item : manager.getSafetyPanel().getHistory()) {
			shown.add(item.getScore());
		}
		List<Integer> idlingShown = new ArrayList<Integer>();
		for (IdlingHistoryItem item : manager.getIdlingPanel().getHistory()) {
			idlingShown.add((int) item.getScore());
		}
		// Both histories must come out in the same order.
		assertEquals(shown, idlingShown);
		return shown;
	}

	@Test
	public void theHistoryIsOldestFirstWhateverItsLength() throws Exception {
		assertEquals(Arrays.asList(9, 10, 11), history(11, 10, 9));
		// Five months go in and four come out: 7, the oldest, is dropped, and the rest are ordered
		// oldest first.
		assertEquals(Arrays.asList(8, 9, 10, 11), history(11, 10, 9, 8, 7));
	}

	@Test
	public void wholeIdlingValuesAreRead() throws Exception {
		IdlingPanel idling = ((Manager) new ManagerDashboardOperation("", "", "", true).parseResponse("{\"Errors\":[],\"Idling\":{"
				+ "\"IdlingRate\":{\"Level\":1,\"Rate\":0},"
				+ "\"IdlingHistory\":[{\"Date\":\"2026-11-01T00:00:00\",\"Level\":1,\"Rate\":2}],"
				+ "\"IdlingThresholds\":{\"Yellow\":3,\"Red\":6}}}")
				.get(ManagerDashboardOperation.OPERATION_RESPONSE_DATA_KEY_MANAGER)).getIdlingPanel();
		assertEquals(0, idling.getIdlingRate().getScore(), 0);
		assertEquals(2, idling.getHistory().get(0).getScore(), 0);
		// Thresholds come back as ints, unlike the rates.
		assertEquals(3, idling.getThreshold().getYellowLimit());
		assertEquals(6, idling.getThreshold().getRedLimit());
	}
}
