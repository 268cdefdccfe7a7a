/*
 * Maps a field's "control" text to a constant and tells whether a field's value goes into the data
 * report. Of the eight constants, the four input controls are reported; logo, title, label and
 * UNKNOWN are not.
 */
package evlaria.models.configuration.forms;

import androidx.annotation.NonNull;

/**
 * How a form field is shown. Display-only controls are not reported with the form data.
 */
public enum FormFieldControl {
    UNKNOWN("", false),
    LOGO("logo", false),
    TITLE("title", false),
    LABEL("label", false),
    TEXT_INPUT("text_input", true),
    NUMBER_INPUT("number_input", true),
    CHECKBOX("checkbox", true),
    DROPDOWN("dropdown", true);

    private final String name;
    private final boolean includedInDataReport;

    FormFieldControl(String name, boolean includedInDataReport) {
        this.name = name;
        this.includedInDataReport = includedInDataReport;
    }

    public boolean shouldBeIncludedInDataReport() {
        return includedInDataReport;
    }

    /**
     * An unknown name gives UNKNOWN.
     */
    @NonNull
    public static FormFieldControl getByName(String name) {
        for (FormFieldControl control : values()) {
            // UNKNOWN is skipped in the match, and a null name makes equalsIgnoreCase false, so
            // null, "" and names such as "slider" all end at the UNKNOWN return below.
            if (control != UNKNOWN && control.name.equalsIgnoreCase(name)) {
                return control;
            }
        }
        return UNKNOWN;
    }
}
