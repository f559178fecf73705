package com.cyderel.classicmania24;

import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the tests share: the app started by Start as a player starts it, and the player's touches.
 * The screen is 480 x 800, so a screen pixel is a unit of the game's field.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Juego {

    engine app;
    game juego;

    @Before
    public void arrancar() {
        // Each test is a new process: game's statics keep nothing of the last test's game.
        game.estadoJuego = 0;
        game.score = 0;
        // These statics are set before Start builds the app, so the new game reads them.
        game.contadorAnuncios = 5400;
        app = Start.arrancar();
        juego = app.miGame;
    }

    void reiniciar() {
        app = Start.reiniciar();
        juego = app.miGame;
    }

    /** A finger down and up at x, y, then one frame. */
    static void tap(int x, int y) {
        Start.tocar(MotionEvent.ACTION_DOWN, x, y);
        Start.tocar(MotionEvent.ACTION_UP, x, y);
        // One frame lets the game act on the touch.
        Start.esperar(1);
    }

    /** From the menu, the tap at the bottom that starts stage 1. */
    static void jugar() {
        tap(240, 760);
    }

    static boolean hay(String texto) {
        return Start.textos.contains(texto);
    }

    /** Sets the three ships' states (1 reserve, 2 playing, 3 destroyed); game's Heroe is private. */
    static void ponerNaves(int... estados) throws Exception {
        for (int i = 0; i < estados.length; i++) {
            // Only the first estados.length ships are changed; the rest keep their state.
            Object heroe = game.heroe[i];
            Field estado = heroe.getClass().getDeclaredField("estado");
            estado.setAccessible(true);
            estado.setInt(heroe, estados[i]);
        }
    }

    static boolean naves(String estados) {
        return Start.estado().contains("ships=" + estados);
    }

    /**
     * An alien element (tipo with i1, i2, i3) put 60 units above the ship and falling onto it, once
     * the ship is no longer immune; the frames run until a ship is destroyed.
     */
    void choque(int tipo, int i1, int i2, int i3) {
        // Counting beforehand lets the loop stop at the first new loss. After 40 frames it gives
        // up instead of hanging.
        int destruidas = juego.cuantosHeroes(game.HEROE_DESTRUIDO);
        game.inmunidad = 0;
        game.creaElemento(game.SUPERTIPO_ALIEN, tipo, 1, 0, game.xHeroe, game.yHeroe + game.entradaY - 60, i1, i2, i3, 0);
        for (int i = 0; i < 40 && juego.cuantosHeroes(game.HEROE_DESTRUIDO) == destruidas; i++) { Start.esperar(1); }
    }

    /** An alien of that kind put 100 units above the ship while a finger holds fire; the points it gave. */
    int derribar(int tipo, int i1) {
        int antes = game.score;
        game.inmunidad = 0;
        game.creaElemento(game.SUPERTIPO_ALIEN, tipo, 1, 0, game.xHeroe, game.yHeroe + game.entradaY - 100, i1, 0, 0, 0);
        // 400, 300 lies outside the pad, so the finger means fire. It is lifted afterwards so the
        // next touch starts clean.
        Start.tocar(MotionEvent.ACTION_DOWN, 400, 300);
        // The loop stops at the first change of score, so the result is the points of the first
        // hit only.
        for (int i = 0; i < 40 && game.score == antes; i++) { Start.esperar(1); }
        Start.tocar(MotionEvent.ACTION_UP, 400, 300);
        return game.score - antes;
    }
}
