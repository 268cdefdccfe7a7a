/*
 * Hands out the ETA-to-home sender; the returned instance is never null.
 */
package evlaria.providers;

import androidx.annotation.NonNull;

import evlaria.controllers.eta_to_home.ETAHomeSender;

public interface ETAHomeSenderProvider {
    @NonNull
    ETAHomeSender getEtaHomeSender();
}
