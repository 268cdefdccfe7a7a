package evlaria.controllers;

/** Works the driver's home state out again when the homes in the configuration change. */
public interface HomeStateManager {
    void resetHomeStateAfterConfigChange();
}
