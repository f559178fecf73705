package com.cyderel.classicmania24;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: Robolectric, the app's host here, builds the engine activity on a 480 x 800 screen
 * with native graphics (robolectric.properties), then follows the steps in the system property
 * "steps", separated by ';': wait N, down X Y, move X Y, up, tap X Y, pause, resume, restart,
 * shot NAME. After each step it prints the game's state in one line.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    static ActivityController<engine> actividad;
    static Bitmap pantalla;
    static Canvas lienzo;
    /** The texts drawn in the last frame. */
    static final List<String> textos = new ArrayList<>();

    /**
     * Builds and shows the activity. Robolectric's MediaPlayer is told that every sound lasts a day,
     * so that no sound ends during a run, and its vsync that each invalidate() asks for moves the
     * clock no further, so that only wait does.
     */
    public static engine arrancar() {
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(86400000, 0));
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        actividad = Robolectric.buildActivity(engine.class).setup();
        // Running the looper lets layout call onSizeChanged, so the game and AnchoDevice exist
        // before the bitmap is sized from them.
        shadowOf(Looper.getMainLooper()).idle();
        pantalla = Bitmap.createBitmap(engine.AnchoDevice, engine.AltoDevice, Bitmap.Config.ARGB_8888);
        // Only this drawText overload is recorded. engine.drawText reaches it, since its int
        // coordinates widen to float.
        lienzo = new Canvas(pantalla) {
            @Override
            public void drawText(String texto, float x, float y, Paint pincel) {
                textos.add(texto);
                super.drawText(texto, x, y, pincel);
            }
        };
        return actividad.get();
    }

    /** Each frame: the clock goes on 17 ms, then the screen is drawn once. */
    public static void esperar(int frames) {
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            // Cleared before drawing, so textos holds only the texts of this frame.
            textos.clear();
            // Drawing the decor view into lienzo calls Pantalla.onDraw with lienzo, which runs one
            // game frame.
            actividad.get().getWindow().getDecorView().draw(lienzo);
        }
    }

    /** One touch event with a finger at each x, y pair (screen pixels), through the activity. */
    public static void tocar(int accion, int... xy) {
        // With an odd count of numbers the last one is ignored.
        int dedos = xy.length / 2;
        MotionEvent.PointerProperties[] propiedades = new MotionEvent.PointerProperties[dedos];
        MotionEvent.PointerCoords[] coordenadas = new MotionEvent.PointerCoords[dedos];
        for (int i = 0; i < dedos; i++) {
            propiedades[i] = new MotionEvent.PointerProperties();
            // Pointer ids are 0, 1, … in order, so each finger's id equals its index.
            propiedades[i].id = i;
            coordenadas[i] = new MotionEvent.PointerCoords();
            coordenadas[i].x = xy[2 * i];
            coordenadas[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        actividad.get().dispatchTouchEvent(MotionEvent.obtain(t, t, accion, dedos, propiedades, coordenadas, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Finishes the activity and starts a new one, to see what was kept. */
    public static engine reiniciar() {
        // The full lifecycle runs onPause and onDestroy. The saved preferences stay for the new
        // activity.
        actividad.pause().stop().destroy();
        return arrancar();
    }

    static String estado() {
        game juego = actividad.get().miGame;
        // Every state other than the menu is printed as playing.
        StringBuilder s = new StringBuilder(game.estadoJuego == game.EstadoJuegoMenu1 ? "menu" : "playing");
        s.append(" stage=").append(game.nivel + 1).append(" score=").append(game.score).append(" high=").append(game.highscore).append(" ships=");
        for (int i = 0; i < game.MAXIMO_HEROES; i++) {
            // A ship with a state is the first or the last ship in it, or all three are.
            int e = 3;
            // When none of the three tests matches, e falls to 0 and the ship prints as "-".
            while (e > 0 && juego.primerHeroe(e) != i && juego.ultimoHeroe(e) != i && juego.cuantosHeroes(e) != 3) { e--; }
            s.append(new String[] {"-", "reserve", "playing", "destroyed"}[e]).append(i < 2 ? "," : "");
        }
        // The message is printed only while its timer is above 0.
        if (game.mensajeErrorTiempo > 0) { s.append(" message=\"").append(game.mensajeError).append('"'); }
        return s.toString();
    }

    @Test
    public void run() throws Exception {
        arrancar();
        // With no steps given, the run is one frame.
        for (String paso : System.getProperty("steps", "wait 1").split(";")) {
            String[] p = paso.trim().split("\\s+");
            switch (p[0]) {
                case "wait": esperar(Integer.parseInt(p[1])); break;
                case "down": tocar(MotionEvent.ACTION_DOWN, Integer.parseInt(p[1]), Integer.parseInt(p[2])); break;
                case "move": tocar(MotionEvent.ACTION_MOVE, Integer.parseInt(p[1]), Integer.parseInt(p[2])); break;
                // The lifted finger is reported at 0, 0.
                case "up": tocar(MotionEvent.ACTION_UP, 0, 0); break;
                case "tap":
                    tocar(MotionEvent.ACTION_DOWN, Integer.parseInt(p[1]), Integer.parseInt(p[2]));
                    tocar(MotionEvent.ACTION_UP, Integer.parseInt(p[1]), Integer.parseInt(p[2]));
                    break;
                case "pause": actividad.pause(); break;
                case "resume": actividad.resume(); break;
                case "restart": reiniciar(); break;
                case "shot":
                    // The path is relative to the working directory, and the target folder must
                    // already exist.
                    try (FileOutputStream f = new FileOutputStream("target/" + p[1] + ".png")) { pantalla.compress(Bitmap.CompressFormat.PNG, 100, f); }
                    break;
                // An unknown step ends the run with an exception.
                default: throw new IllegalArgumentException("unknown step: " + paso);
            }
            System.out.println(paso.trim() + " -> " + estado());
        }
    }
}
