// Stand-in for the Paper server API: the particles SleepVote spawns.
package org.bukkit;

public enum Particle { HAPPY_VILLAGER }
