/*
 * Sends titles through Player.sendTitle with timings fixed at construction; clearing and resetting
 * both call player.resetTitle.
 */
package com.lorririx.punish.spigot.utils;

import org.bukkit.entity.Player;

public class TitleUtilsNew
implements TitleInterface {
private final int fadeInTime;
private final int fadeOutTime;
private final int stayTime;

@Override
public void clearTitle(final Player player) {
  player.resetTitle();
}

@Override
public void resetTitle(final Player player) {
  player.resetTitle();
}

@Override
public void send(final Player player, final String title, final String subtitle) {
  this.resetTitle(player);
  // sendTitle takes fade-in, stay, fade-out, unlike the constructor's fade-in, fade-out, stay
  // order. The reset before it removes any earlier title.
  player.sendTitle(title, subtitle, this.fadeInTime, this.stayTime, this.fadeOutTime);
}

public TitleUtilsNew(final int fadeIn, final int fadeOut, final int stay) {
  this.fadeInTime = fadeIn;
  this.fadeOutTime = fadeOut;
  this.stayTime = stay;
}
}
