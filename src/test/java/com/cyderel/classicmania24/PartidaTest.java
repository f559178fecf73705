/*
 * Tests a whole game through the player's taps and the game's static fields: moving, firing,
 * losing ships, moving through stages, docking, game over with its record, ads, and the pause and
 * resume of the activity. Several tests set a stage number or counters directly and call
 * irSubNivel so that they can reach a given stage without playing through the ones before it.
 */
package com.cyderel.classicmania24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.google.android.gms.games.Games;

import java.util.List;

import org.junit.Test;

/** Jobs 8 to 14: playing, losing ships, stages, docking, game over, ads and leaving the app. */
public class PartidaTest extends Juego {

    @Test
    public void jugarMoverDispararYDerribar() throws Exception {
        jugar();
        assertEquals(game.EstadoJuegoJugando, game.estadoJuego);
        assertTrue(naves("playing,reserve,reserve"));
        // Mode 1 is the ship flying in at the start of a stage.
        assertEquals(1, game.entradaModo); //La nave entra
        Start.esperar(1);
        // Stage 1 brings 8 enemies, counted one frame after the start.
        assertEquals(8, game.totalEnemigos);
        assertTrue(hay("STAGE:  1") && hay("SCORE"));
        Start.tocar(MotionEvent.ACTION_DOWN, 100, 690); //Pad, izquierda
        Start.esperar(3);
        // Holding left moves the ship 7 units per frame from the centre: 240 - 21 = 219 after 3
        // frames.
        assertEquals(240 - 3 * 7, game.xHeroe, 0.01f);
        // A second finger goes down, at pointer index 1, on the fire area while the first finger
        // stays on the pad.
        Start.tocar(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 690, 400, 300);
        assertTrue(game.irIzq && game.irDis);
        Start.tocar(MotionEvent.ACTION_UP, 100, 690);
        // Stage 1 gives 150 points for an alien of kind 3.
        assertEquals(150, derribar(3, 50));
        assertTrue(hay(" 150 ")); //Puntos flotando
        assertTrue(juego.mp2.isPlaying()); //Explosion
        // The second ship fires a pair: both shots reach one asteroid in the same tick, and it scores once.
        ponerNaves(3, 2, 1);
        assertEquals(300, derribar(7, 100));
    }

    @Test
    public void cadaTipoDeNivelTraeSusEnemigosYSuSonido() {
        jugar();
        assertNull(juego.mp12); //Sin oleada en el primer nivel
        // Each pair is a nivel and the enemies it brings; nivel 48 brings 10 and the others bring
        // 8.
        int[][] casos = {{10, 8}, {2, 8}, {4, 8}, {6, 8}, {8, 8}, {48, 10}};
        for (int[] caso : casos) {
            game.nivel = caso[0];
            // With contadorDocking at 0, no docking stage is chosen.
            game.contadorDocking = 0;
            juego.irSubNivel();
            Start.esperar(1);
            assertEquals("nivel " + caso[0], caso[1], game.totalEnemigos);
        }
        assertTrue(juego.mp12.isPlaying() && juego.mp13.isPlaying() && juego.mp14.isPlaying());
        game.nivel = 6;
        game.contadorDocking = 0;
        juego.irSubNivel();
        // After 202 frames the first asteroid has come in, and its sound is playing.
        Start.esperar(202);
        assertTrue(juego.mp6.isPlaying()); //Aparece el primer asteroide
    }

    @Test
    public void tresNavesPerdidasSonGameOver() {
        jugar();
        choque(11, 0, 4, 0); //Bala alienigena
        assertTrue(naves("destroyed,playing,reserve"));
        assertEquals(1, game.entradaModo); //Entra la siguiente
        choque(3, 50, 0, 0); //Alienigena
        assertTrue(naves("destroyed,destroyed,playing"));
        choque(11, 0, 4, 0);
        assertTrue(naves("destroyed,destroyed,destroyed"));
        // Game over appears 25 frames after the last ship is lost.
        Start.esperar(25);
        assertTrue(hay("GAME OVER"));
        // The menu music stops at game over.
        assertFalse(app.musicas[1].isPlaying());
    }

    @Test
    public void nivelSuperadoYTapAlSiguiente() {
        jugar();
        game.nivel = 6; //Asteroides: salen por abajo y no vuelven
        game.contadorDocking = 0;
        juego.irSubNivel();
        // The ship cannot be destroyed, so the stage can only end with the enemies gone.
        game.inmunidad = 100000;
        // Up to 900 frames, until finDeNivel passes 50, the point at which the result is shown.
        for (int i = 0; i < 900 && game.finDeNivel <= 50; i++) { Start.esperar(1); }
        assertTrue(hay("LEVEL") && hay("COMPLETED"));
        tap(240, 760);
        Start.esperar(1);
        // Stage numbers shown on screen are nivel + 1, so nivel 7 appears as STAGE 8.
        assertEquals(7, game.nivel);
        assertEquals(0, game.finDeNivel);
        assertTrue(hay("STAGE:  8"));
        assertEquals(8, game.totalEnemigos);
    }

    @Test
    public void dockingLentoUneLaNaveYSumaElBonusMostrado() {
        jugar();
        game.nivel = 1;
        // Two stages since the last docking, so the next stage becomes a docking stage.
        game.contadorDocking = 2;
        game.finDeNivel = 51;
        tap(240, 760); //Tercer nivel desde el ultimo docking
        assertTrue(game.esDocking);
        assertEquals(2, game.nivel);
        assertTrue(hay("DOCKING OF ROCKETS!"));
        // The ship is centred, still and at height 500, so it drifts straight down onto the
        // waiting ship.
        game.xHeroe = 240;
        game.vxHeroe = 0;
        game.yHeroe = 500;
        int antes = game.score;
        for (int i = 0; i < 400 && game.finDeNivel <= 50; i++) { Start.esperar(1); }
        assertTrue(game.exitoDocking);
        int bonus = game.score - antes;
        // The bonus is more than 150.
        assertTrue(bonus > 2 * 75);
        assertTrue(hay("DOCKED! BONUS=" + bonus));
        tap(240, 760);
        // After docking, the joined ship counts as a second ship in play.
        assertTrue(naves("playing,playing,reserve"));
        assertEquals(2, game.nivel);
    }

    @Test
    public void gameOverVuelveAlMenuConElRecord() {
        // Signs in first so that the record is also sent to the leaderboard.
        tap(415, 150); //Conectado a Google Play Games
        jugar();
        for (int i = 0; i < 3; i++) { choque(3, 50, 0, 0); }
        for (int i = 0; i < 60 && game.finDePartida <= 50; i++) { Start.esperar(1); }
        // Three kind-3 aliens at 150 points each come to 450.
        assertEquals(450, game.score);
        tap(240, 760);
        assertEquals(game.EstadoJuegoMenu1, game.estadoJuego);
        assertTrue(hay("High Score!"));
        assertEquals(450, game.highscore);
        List<Long> enviados = Games.Leaderboards.submittedScores;
        // The latest score sent to the leaderboard is the new record.
        assertEquals(450L, (long) enviados.get(enviados.size() - 1));
        reiniciar();
        assertEquals(450, game.highscore);
    }

    @Test
    public void anuncioPedidoCargadoYMostradoEntreNiveles() {
        jugar();
        // The ad loaded at the start of the game.
        assertTrue(app.anuncioCargado);
        game.finDeNivel = 51;
        tap(240, 760);
        // The tap between stages showed the ad, which used it up.
        assertFalse(app.anuncioCargado);
        assertFalse(app.anuncio.isLoaded());
    }

    @Test
    public void salirParaElTiempoYLaMusicaYGuardaLosAjustes() {
        tap(60, 150); //Sonido apagado
        jugar();
        Start.actividad.pause();
        int ciclos = game.contadorCiclos;
        Start.esperar(5);
        // While the activity is paused, frames keep being drawn but the game's cycle counter does
        // not move.
        assertEquals(ciclos, game.contadorCiclos);
        assertFalse(app.musicas[1].isPlaying());
        // Turning sound off was saved as setting 1, so the default of true is not returned.
        assertFalse(app.leerAjuste(1, true));
        Start.actividad.resume();
        assertTrue(app.musicas[1].isPlaying());
        Start.esperar(1);
        assertTrue(game.contadorCiclos > ciclos);
    }
}
