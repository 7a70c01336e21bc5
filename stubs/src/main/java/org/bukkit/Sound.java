// Stand-in for the Paper server API: the sounds SleepVote plays; valueOf of any other name throws.
package org.bukkit;

public enum Sound { ENTITY_PLAYER_LEVELUP, UI_BUTTON_CLICK, ENTITY_EXPERIENCE_ORB_PICKUP, BLOCK_NOTE_BLOCK_HAT }
