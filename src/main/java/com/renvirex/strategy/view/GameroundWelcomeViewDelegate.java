/*
 * Callback for a tap on a GameroundWelcomeView, passing the tapped view.
 */
package com.renvirex.strategy.view;

public interface GameroundWelcomeViewDelegate {
    void gameroundWelcomeViewTapped(GameroundWelcomeView view);
}
