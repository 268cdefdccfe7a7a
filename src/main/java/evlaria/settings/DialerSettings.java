package evlaria.settings;

public interface DialerSettings {
    /** True when ',' and ';' in a dialed number are to be written as the dialer's 'P' and 'W'. */
    boolean getReplacePunctuationsToCharacters();
}
