// Stand-in for the Paper server API: a player tries to enter a bed.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerBedEnterEvent {

    /**
     * Only two of Paper's bed-enter results exist here.
     */
    public enum BedEnterResult { OK, NOT_POSSIBLE_NOW }

    private final Player player;
    private final BedEnterResult result;

    public PlayerBedEnterEvent(Player player, BedEnterResult result) {
        this.player = player;
        this.result = result;
    }

    public Player getPlayer() { return player; }

    public BedEnterResult getBedEnterResult() { return result; }
}
