/*
 * Mutable record of the current level, the previous level and whether a level change was
 * triggered; toString prints all three after a leading space.
 */
package app.records;

public class LevelState {
    public int level;
    public int lastLevel;
    public boolean levelChangeTriggered;

    @Override
    public String toString() {
        return new StringBuffer().append(" level = ").append(this.level).append(" lastLevel = ").append(this.lastLevel).append(" levelChangeTriggered = ").append(this.levelChangeTriggered).toString();
    }
}
