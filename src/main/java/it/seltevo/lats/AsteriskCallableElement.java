package it.seltevo.lats;

/**
 * Implemented by anything Asterisk can dial; the string is handed to DIAL.
 */
public interface AsteriskCallableElement {
    /**
     * Returns the element connection string which connects to it (DIAL by Asterisk)
     * @return The element connection string 
     */
    public String getAsteriskDialstring();
}
