/*
 * Checks how many minutes remain before a driver may start a task, counted from the scheduled time
 * of its first stop and a lead time in minutes.
 */
package com.galvoria.client.util;

import static org.junit.Assert.assertEquals;

import evlaria.models.tasks.*;
import evlaria.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void minutesLeftBeforeATaskMayStartCountFromItsFirstStop() throws Exception {
        // Five extra seconds keep the time spent running the test from cutting the remaining half
        // hour below 30 minutes.
        String in30Minutes = TimeUtil.getDateAsServerFormat(System.currentTimeMillis() + 30 * 60_000L + 5_000L);
        Task task = new Task(new JSONObject().put("id", 1).put("way_points",
                new JSONArray().put(new JSONObject().put("id", 2).put("scheduled_at", in30Minutes))));
        // With a lead of 10 minutes the method returns 21, one more than the 20 whole minutes
        // left. With a lead of 45, more than the 30 minutes left, it returns 0.
        assertEquals(21, Utils.getMinutesBeforeDriverCanStartTask(task, 10));
        assertEquals(0, Utils.getMinutesBeforeDriverCanStartTask(task, 45));
    }
}
