/*
 * Checks how merchant configuration pieces are parsed from JSON and through Gson: dynamic accept
 * and run configurations, task list fields, a model config's actions, GPS intervals and scan
 * patterns, pre-shift assignment rules, task action lookups, form fields and detection settings.
 * Each test builds its input inline and checks only values the parser derives.
 */
package evlaria.models.configuration;

import static org.junit.Assert.*;

import com.google.gson.*;

import evlaria.models.configuration.forms.*;
import evlaria.models.enums.*;

import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationModelsTest {

    @Test
    public void dynamicAcceptAndRunConfigurationsAreParsed() throws Exception {
        JSONObject json = new JSONObject("{\"dynamic_accept\":[\"address\",\"eta\"],"
                + "\"dynamic_accept_generic_field\":[{\"title\":\"Gate\",\"path\":\"extras.gate\"}],"
                + "\"run_configurations\":[{\"id\":4,\"name\":\"Morning\"},{\"name\":\"no id\"}]}");
        DynamicAcceptConfig accept = ConfigurationParser.INSTANCE.parseDynamicAcceptConfig(json);
        assertEquals(Arrays.asList("address", "eta"), accept.getFields());
        assertEquals("extras.gate", accept.getGenericFields().get(0).getPath());
        // Only one run configuration is kept, because the entry without an id is dropped.
        assertEquals(1, ConfigurationParser.INSTANCE.parseRunConfigurations(json).size());
        // An object without dynamic_accept yields an empty field list rather than failing.
        assertTrue(ConfigurationParser.INSTANCE.parseDynamicAcceptConfig(new JSONObject()).getFields().isEmpty());
    }

    @Test
    public void taskListFieldsKeepKnownNamesElseTheDefaults() throws Exception {
        // Unknown names are dropped, so eta is kept and bogus ignored.
        assertEquals(Collections.singleton("eta"),
                new DynamicTaskListConfig(new JSONArray("[\"eta\",\"bogus\"]")).getFields());
        // When no known name is left, the four default fields apply.
        assertEquals(4, new DynamicTaskListConfig(new JSONArray("[\"bogus\"]")).getFields().size());
    }

    @Test
    public void modelConfigReadsIdActionsGpsIntervalsAndValidRegexes() throws Exception {
        // An anonymous subclass is created, and the second argument names the key the id is read
        // from, here giving 12.
        ModelConfig config = new ModelConfig(new JSONObject("{\"task_type_id\":12,"
                + "\"action_data\":[{\"id\":3,\"action\":\"TAKE_NOTE\",\"rule\":4}],"
                + "\"gps_configuration\":{\"2\":30},\"ad_hoc_scan_regex_match\":[\"^A\\\\d+\",\"[\",\"\"]}"),
                "task_type_id") { };
        assertEquals(12, config.getId());
        TaskActionItem item = config.getTaskActionsList().iterator().next();
        assertEquals(TaskAction.TAKE_NOTE, item.getTaskAction());
        // Rule 4 in action_data maps to the mandatory-after-check-in rule.
        assertEquals(ActionRule.MANDATORY_AFTER_CHECK_IN, item.getRule());
        // GPS intervals are given in seconds per key, so key 2 with 30 reads as 30,000 ms and the
        // absent key 3 reads as null.
        assertEquals(Long.valueOf(30_000), config.getLocationUpdateIntervals(2));
        assertNull(config.getLocationUpdateIntervals(3));
        // Only usable patterns are kept: "[" does not compile and the empty one is dropped, which
        // leaves ^A\d+.
        assertEquals(Collections.singleton("^A\\d+"), config.getAdHocScanRegexMatchSet());
    }

    @Test
    public void preShiftRulesComeFromServerValues() {
        PreShiftAssignmentsConfig config = new Gson().fromJson(
                "{\"should_select_vehicle\":\"mandatory\",\"should_select_role\":\"optional\"}",
                PreShiftAssignmentsConfig.class);
        // "mandatory" and "optional" map to the rules: the vehicle is mandatory, and the role is
        // enabled but not mandatory, so there is a mandatory assignment overall.
        assertTrue(config.isVehicleSelectionMandatory());
        assertTrue(config.isRoleSelectionEnabled());
        assertFalse(config.isRoleSelectionMandatory());
        assertTrue(config.getHasMandatoryAssignments());
        // A config built with no values is not enabled.
        assertFalse(new PreShiftAssignmentsConfig().isEnabled());
    }

    @Test
    public void taskActionTypesByName() {
        // "Form" gives FORM, and null gives UNKNOWN rather than throwing.
        assertEquals(TaskAction.FORM, TaskAction.getByName("Form"));
        assertEquals(TaskAction.UNKNOWN, TaskAction.getByName(null));
        assertTrue(TaskAction.EDIT_INVENTORY.canStartWithoutPrompt());
        assertFalse(TaskAction.TAKE_PICTURE.canStartWithoutPrompt());
        assertEquals(1420715218, TaskAction.TAKE_NOTE.staticId());
        // CANCEL_TASK's static id reads 0.
        assertEquals(0, TaskAction.CANCEL_TASK.staticId());
    }

    @Test
    public void formDefinitionSplitsViewableAndDataFields() throws Exception {
        Form form = new Form(new JSONObject("{\"title\":\"Check\",\"button_label\":\"Send\",\"fields\":["
                + "{\"control\":\"logo\"},{\"control\":\"number_input\",\"key\":\"qty\",\"type\":0},{\"control\":\"x\"}]}"));
        assertEquals("Send", form.getButtonLabel());
        // Of the three fields, two are viewable, and only the keyed number input counts as a data
        // field, with its type 0 read as NUMBER.
        assertEquals(2, form.getViewableFields().size());
        assertEquals(1, form.getDataFields().size());
        assertEquals(FormFieldType.NUMBER, form.getDataFields().iterator().next().getType());
        assertTrue(form.hasLogo());
        // Type id 7 maps to TEXT.
        assertEquals(FormFieldType.TEXT, FormFieldType.getById(7));
        assertEquals(FormFieldControl.UNKNOWN, FormFieldControl.getByName("x"));
    }

    @Test
    public void detectionSettingsAndKeysComeFromTheMerchantConfiguration() throws Exception {
        Configuration config = new Configuration(new JSONObject("{\"activity_detection\":{\"interval_seconds\":30,"
                + "\"min_interval_seconds\":5,\"update_interval_to_min_while_charging\":true},"
                + "\"parking_detection\":{\"enabled\":true,\"driving_speed_threshold\":4},"
                + "\"api_keys\":{\"maps\":\"k1\"},\"use_bluetooth_state_monitoring\":true}"));
        assertTrue(config.isUpdatingActivityRecognitionIntervalToMinWhileChargingEnabled());
        // Switching to the minimum and back: 5 s gives 5,000 ms, then the initial 30 s gives
        // 30,000 ms again.
        config.updateActivityDetectionIntervalToMin();
        assertEquals(5_000, config.getActivityDetectionConfig().getIntervalMillis());
        config.updateActivityDetectionIntervalToInitialValue();
        assertEquals(30_000, config.getActivityDetectionConfig().getIntervalMillis());
        assertTrue(config.isParkingDetectionEnabled());
        assertEquals(4f, config.getParkingDrivingSpeedThreshold(), 0);
        assertEquals("k1", config.getApiKeyConfig().getKey("maps"));
        // A key that is not under api_keys reads null.
        assertNull(config.getApiKeyConfig().getKey("other"));
        assertTrue(config.useBluetoothStateMonitoring());
        // Traffic detection is absent from the JSON, so it reads as disabled.
        assertFalse(config.getTrafficDetectionConfig().isEnabled());
    }
}
