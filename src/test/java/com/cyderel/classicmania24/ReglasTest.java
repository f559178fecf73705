package com.cyderel.classicmania24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class ReglasTest extends Juego {

    /** A new stage at that nivel with the ships in those states, two stages after the last docking. */
    void subNivel(int nivel, int... estados) throws Exception {
        ponerNaves(estados);
        game.nivel = nivel;
        game.contadorDocking = 2;
        juego.irSubNivel();
    }

    @Test
    public void cadaDiezNivelesUnaNaveYDockingForzado() throws Exception {
        jugar();
        // Stage 10 with all three ships playing leaves one playing and two in reserve, with no
        // docking.
        subNivel(10, 2, 2, 2);
        assertTrue(naves("playing,reserve,reserve"));
        assertFalse(game.esDocking);
        // Before, after, and the ship that docks onto the waiting one.
        int[][] casos = {{1, 2, 3, 2, 1, 3, 0, 1}, {3, 1, 2, 3, 2, 1, 1, 2}, {1, 3, 2, 2, 3, 1, 0, 2}, {1, 2, 2, 2, 1, 1, 0, 1}};
        String[] nombre = {"", "reserve", "playing", "destroyed"};
        // c[0..2] are the states before, c[3..5] after, c[6] n1Docking and c[7] n2Docking.
        for (int[] c : casos) {
            subNivel(4, c[0], c[1], c[2]);
            assertTrue(game.esDocking);
            assertTrue(naves(nombre[c[3]] + "," + nombre[c[4]] + "," + nombre[c[5]]));
            assertEquals(c[6], game.n1Docking);
            assertEquals(c[7], game.n2Docking);
        }
        ponerNaves(1, 2, 2);
        game.contadorDocking = 1; //Solo un nivel desde el ultimo docking
        juego.irSubNivel();
        assertFalse(game.esDocking);
        assertTrue(naves("reserve,playing,playing"));
    }

    @Test
    public void dockingAvisoChoqueAnchoYTiempo() throws Exception {
        jugar();
        subNivel(61, 2, 1, 1);
        // Stage 61 gives 660 frames, 11 seconds at 60 frames a second.
        assertEquals(11 * 60, game.tiempoDocking); //Minimo 11 segundos
        game.contadorCiclos = 100;
        game.vxHeroe = 1.5f;
        Start.esperar(1);
        // A sideways speed of 1.5 brings the warning, with fastDocking at 5.
        assertEquals(5, game.fastDocking);
        assertTrue(hay("TOO FAST!"));
        // Too fast through the landing window: the ship crashes on the waiting one.
        game.xHeroe = 240;
        game.vxHeroe = 0;
        game.yHeroe = 540;
        game.vyHeroe = 1.5f;
        Start.esperar(8);
        assertTrue(game.finDeNivel > 0 && !game.exitoDocking);
        assertTrue(naves("destroyed,reserve,reserve"));
        Start.esperar(21);
        assertTrue(hay("NO DOCKING BONUS"));
        // 35 units off misses the small ship 1 but hits the wide ship 2.
        for (int n2 = 1; n2 <= 2; n2++) {
            subNivel(2, 2, 1, 1);
            game.n2Docking = n2;
            // 275 is 35 units right of the centre at 240.
            game.xHeroe = 275;
            game.vxHeroe = 0;
            game.yHeroe = 548;
            game.vyHeroe = 0.5f;
            Start.esperar(5);
            assertEquals(n2 == 2, game.finDeNivel > 0);
        }
        // Time runs out: the stage ends with no bonus.
        subNivel(2, 2, 1, 1);
        int puntos = game.score;
        // With 1 frame left, the next frame ends the stage.
        game.tiempoDocking = 1;
        Start.esperar(1);
        assertTrue(game.finDeNivel > 0 && !game.exitoDocking);
        assertEquals(puntos, game.score);
    }

    @Test
    public void puntosPorDerriboConTopeImparesYAsteroidesDobles() {
        jugar();
        game.nivel = 21;
        // The same alien is worth 300 at nivel 21 but only 250 at nivel 40.
        assertEquals(150 + 2 * 50 + 50, derribar(3, 50));
        game.nivel = 40;
        assertEquals(250, derribar(3, 50));
        game.nivel = 0;
        // An asteroid is worth 300 here with i1 1, the same as with i1 100 in PartidaTest.
        assertEquals(300, derribar(7, 1));
    }

    @Test
    public void naveExtraA20000YCada50000() {
        jugar();
        game.score = 20000;
        Start.esperar(1);
        assertEquals(20000, game.extra); //Ninguna perdida: nada que devolver
        choque(11, 0, 4, 0);
        Start.esperar(1);
        assertTrue(naves("reserve,playing,reserve"));
        // Giving back a ship moves the next threshold on by 50000.
        assertEquals(70000, game.extra);
    }

    @Test
    public void zonasDelMandoYDedoLevantado() {
        jugar(); //Mando izquierdo: centro 135, zona 15-255
        // Each row is x, then the expected irIzq, irDer and irDis. 136 is just right of the centre
        // 135, and 256 is just past the zone, so it fires.
        int[][] toques = {{136, 0, 1, 0}, {135, 1, 0, 0}, {256, 0, 0, 1}};
        for (int[] t : toques) {
            Start.tocar(MotionEvent.ACTION_DOWN, t[0], 690);
            assertEquals(t[1] == 1, game.irIzq);
            assertEquals(t[2] == 1, game.irDer);
            assertEquals(t[3] == 1, game.irDis);
            Start.tocar(MotionEvent.ACTION_UP, t[0], 690);
        }
        // A second finger lifted clears only its own side: fire, then the pad.
        int segundo = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[][] dedos = {{100, 690, 400, 300}, {400, 300, 100, 690}};
        for (int[] d : dedos) {
            Start.tocar(MotionEvent.ACTION_DOWN, d[0], d[1]);
            Start.tocar(MotionEvent.ACTION_POINTER_DOWN | segundo, d);
            assertTrue(game.irIzq && game.irDis);
            Start.tocar(MotionEvent.ACTION_POINTER_UP | segundo, d);
            assertEquals(d[0] == 100, game.irIzq);
            assertEquals(d[0] == 400, game.irDis);
            Start.tocar(MotionEvent.ACTION_UP, d[0], d[1]);
        }
        game.PADX = 345; //Mando derecho: zona 225-465
        // 226 is just inside the right pad's zone and steers left; 224 is just outside it and
        // fires.
        Start.tocar(MotionEvent.ACTION_DOWN, 226, 690);
        assertTrue(game.irIzq && !game.irDis);
        Start.tocar(MotionEvent.ACTION_UP, 226, 690);
        Start.tocar(MotionEvent.ACTION_DOWN, 224, 690);
        assertTrue(game.irDis);
    }

    @Test
    public void unaParadaLargaCuestaComoMucho200ms() {
        jugar();
        int ciclos = game.contadorCiclos;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Start.esperar(1);
        // Five seconds idle and one frame run only 12 cycles.
        assertEquals(ciclos + 12, game.contadorCiclos);
    }
}
