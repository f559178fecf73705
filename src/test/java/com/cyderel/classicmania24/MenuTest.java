/*
 * Tests the menu as a player would use it: each test taps a button by its screen position and then
 * checks the text drawn in the last frame, the pixels of the rendered screen, the saved settings
 * after a restart, or the activities the app launched. Restarting replaces the activity but keeps
 * the preferences, which is how the tests show that a setting or record was saved.
 */
package com.cyderel.classicmania24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** Jobs 1 to 7: the start and the menu's buttons. */
public class MenuTest extends Juego {

    /**
     * Reads from the bitmap that Start draws each frame into, so it shows the last frame drawn.
     */
    static int pixel(int x, int y) {
        return Start.pantalla.getPixel(x, y);
    }

    @Test
    public void arrancaConElMenuYElRecordGuardado() {
        app.guardarRecord_seguro(0, 4321);
        // The record is written through the preferences and must still be there in the new
        // activity.
        reiniciar();
        Start.esperar(40);
        assertEquals(game.EstadoJuegoMenu1, game.estadoJuego);
        // Every slot from 0 to 98 must be loaded, except 27 to 29.
        for (int i = 0; i < 99; i++) { if (i < 27 || i > 29) { assertNotNull("sprite " + i, app.sprites[i]); } }
        assertTrue(app.musicas[1].isPlaying());
        assertTrue(hay("HIGHSCORE") && hay("0004321"));
        // A background pixel of the menu; every button position must show something different from
        // it.
        int fondo = pixel(240, 600);
        for (int[] boton : new int[][] {{65, 150}, {65, 230}, {65, 310}, {65, 390}, {415, 150}, {415, 550}, {240, 760}}) {
            assertNotEquals(fondo, pixel(boton[0], boton[1]));
        }
    }

    @Test
    public void sonidoSeApagaYSeGuarda() {
        tap(60, 150);
        assertFalse(game.sonidoFX);
        assertTrue(hay("Sound Settings OFF"));
        reiniciar();
        assertFalse(game.sonidoFX);
        jugar();
        // With sound off, the credit sound's player is never created.
        assertNull(juego.mp5); //Sin sonido de credito
    }

    @Test
    public void musicaSeParaYVuelveASonar() {
        tap(60, 230);
        assertFalse(app.musicas[1].isPlaying());
        assertTrue(hay("Music Settings OFF"));
        reiniciar();
        assertFalse(app.musicas[1].isPlaying());
        tap(60, 230);
        assertTrue(app.musicas[1].isPlaying());
    }

    @Test
    public void crtDibujaLineasEnElMenuYReflejoEnElJuego() {
        Start.esperar(40);
        // Without CRT, two rows next to each other share the same colour.
        assertEquals(pixel(240, 600), pixel(240, 601));
        tap(60, 310);
        assertTrue(hay("CRT Monitor ON"));
        assertNotEquals(pixel(240, 600), pixel(240, 601)); //Linea cada 3 pixeles
        tap(60, 310);
        assertTrue(hay("CRT+ Monitor ON"));
        reiniciar();
        // Two taps move the setting from off to CRT to CRT+, which is mode 2, and the new activity
        // reads it back.
        assertEquals(2, game.crtFXint);
        jugar();
        int iluminados = 0;
        // On the play screen, more than 200 of the 280 pixels on row 300 must be lit, not black.
        for (int x = 100; x < 380; x++) { if (pixel(x, 300) != 0xff000000) { iluminados++; } }
        assertTrue(iluminados > 200);
    }

    @Test
    public void mandoDerechoAutomaticoSeGuardaYDisparaSolo() {
        // Three taps step the control setting to mode 3, Right Auto, passing Right Pad on the way.
        tap(60, 390);
        assertTrue(hay("Right Pad"));
        tap(60, 390);
        tap(60, 390);
        assertTrue(hay("Right Auto"));
        reiniciar();
        assertEquals(3, game.controlFXint);
        jugar();
        // A right pad means the pad's centre is at x 345.
        assertEquals(345, game.PADX);
        Start.esperar(70);
        assertTrue(game.frecuenciaH1 > 0); //Disparo sin tocar
        assertTrue(juego.mp1.isPlaying());
    }

    @Test
    public void privacidadAbreElNavegador() {
        tap(415, 550);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The menu's privacy button opens a browser view of a fixed privacy page.
        assertEquals("https://games.example/privacy-policy.html", intent.getDataString());
    }

    @Test
    public void googlePlayGamesEntraMuestraRecordsYSale() {
        Start.esperar(40);
        int fondo = pixel(240, 600);
        // The Records button is not drawn while disconnected.
        assertEquals(fondo, pixel(415, 230));
        tap(415, 230); //Records sin estar conectado: conecta primero
        assertTrue(app.mGoogleApiClient.isConnected());
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", shadowOf(app).getNextStartedActivityForResult().intent.getAction());
        assertNotEquals(fondo, pixel(415, 230));
        int conectado = pixel(415, 150);
        // The button at 415, 150 switches between signing out and signing in.
        tap(415, 150);
        assertFalse(app.mGoogleApiClient.isConnected());
        assertEquals(fondo, pixel(415, 230));
        assertNotEquals(conectado, pixel(415, 150));
        tap(415, 150);
        assertTrue(app.mGoogleApiClient.isConnected());
    }
}
