package evlaria.providers;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.SDKExecutors;
import evlaria.content.ResultCallback;
import evlaria.content.infrastracture.PhoneNumberValidator;
import evlaria.logging.BringgLog;
import evlaria.models.Customer;
import evlaria.models.configuration.Configuration;
import evlaria.models.tasks.Waypoint;
import evlaria.settings.DialerSettings;
import evlaria.util.ext.StringExtensions;

import phonetemplate.TemplatePhoneTask;

import phonemasking.MaskedPhoneTask;

/**
 * Decides on the correct customer phone per waypoint.
 */
public class CustomerPhoneProvider {
    @NonNull
    public final MaskedPhoneProvider maskedPhoneProvider;
    @NonNull
    public final ConfigProvider configProvider;
    @NonNull
    public final PhoneNumberValidator phoneNumberValidator;
    @NonNull
    public final SDKExecutors executors;
    @NonNull
    public final DialerSettings dialerSettings;

    public CustomerPhoneProvider(@NonNull MaskedPhoneProvider maskedPhoneProvider,
                             @NonNull ConfigProvider configProvider,
                             @NonNull PhoneNumberValidator phoneNumberValidator,
                             @NonNull DialerSettings dialerSettings,
                             @NonNull SDKExecutors executors) {
        this.maskedPhoneProvider = maskedPhoneProvider;
        this.dialerSettings = dialerSettings;
        this.executors = executors;
        this.configProvider = configProvider;
        this.phoneNumberValidator = phoneNumberValidator;
    }

    /**
     * Returns the input unchanged when it is null or empty, or when the dialer setting is off.
     * Otherwise each ',' becomes 'P' and each ';' becomes 'W', so "555,12;3" becomes "555P12W3".
     */
    @Nullable
    public final String replacePunctuations(@Nullable String phone) {
        if (!StringExtensions.nonEmpty(phone) || !dialerSettings.getReplacePunctuationsToCharacters()) {
            return phone;
        }

        return phone
                .replace(',', 'P')
                .replace(';', 'W');
    }

    /**
     *
     * Obtains the correct customer phone number according to a waypoint and returns it via the {@code callback}.
     * - Returns the waypoint phone if exists.
     * - Returns the phone of the first customer, or else of the first extra customer, that has a non-empty phone.
     * - Returns the masked phone number if no phone was found and masking is enabled.
     * - Otherwise resolves the configured phone number template when one is set.
     * @param waypoint waypoint to look for its customer phone
     * @param callback callback that will receive the result
     * */
    public void getCustomerPhone(@NonNull Waypoint waypoint, @NonNull ResultCallback<String> callback) {
        // Both ids are read up front because they are used for logging and are handed to the
        // template task.
        long taskId = waypoint.getTaskId();
        long waypointId = waypoint.getId();
        String foundPhoneNumber = null;

        // The waypoint phone takes priority even when its customers also have phones.
        if (StringExtensions.nonEmpty(waypoint.getPhone())) {
            // Waypoint phone
            foundPhoneNumber = waypoint.getPhone();
        } else {
            // First customer
            Customer firstCustomer = waypoint.getCustomer();
            if (firstCustomer != null && StringExtensions.nonEmpty(firstCustomer.getPhone())) {
                foundPhoneNumber = firstCustomer.getPhone();
            } else {
                // Any extra customer of that waypoint
                for (Customer extraCustomer : waypoint.getExtraCustomers()) {
                    if (StringExtensions.nonEmpty(extraCustomer.getPhone())) {
                        foundPhoneNumber = extraCustomer.getPhone();
                        break;
                    }
                }
            }
        }

        // Determine which phone to return, masked, therefore we execute a request, or found, which will return here now.
        Configuration configuration = configProvider.getConfiguration();
        // Masking is only requested when no phone was found. A found phone is returned directly
        // even if masking is enabled, and the masking path never looks at the template.
        if (TextUtils.isEmpty(foundPhoneNumber) && configuration.maskPhoneNumbers()) {
            // The callback goes to a task on the network executor, so this call returns before the
            // result arrives.
            executors.network().execute(new MaskedPhoneTask(this, waypoint, callback));
        } else {
            // Phone number template is also defined in the config
            String template = configuration.getCustomerPhoneNumberTemplate();
            if (TextUtils.isEmpty(template)) {
                // Just a regular phone number
                BringgLog.info("CustomerPhoneProvider", "phone=" + foundPhoneNumber
                        + ", validPhoneNumber=" + phoneNumberValidator.isValidPhoneNumber(foundPhoneNumber)
                        + ", taskId=" + taskId + ", waypointId=" + waypointId);
                callback.onResult(replacePunctuations(foundPhoneNumber));
            } else {
                // The template is resolved on the main thread.
                executors.mainThread().execute(new TemplatePhoneTask(this, template, taskId, waypointId, callback));
            }
        }
    }

}
