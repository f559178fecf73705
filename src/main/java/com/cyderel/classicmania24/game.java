/*
 * Runs a fixed-step arcade shooter on top of the engine object. processGame advances the logic in
 * 17 ms steps through fisica, then draws one frame through pintar, which picks menu or play code
 * by estadoJuego. Nearly all game state is static and shared between those steps and onTouch.
 * onTouch only sets input flags and ordenIr* requests, and fisica applies them at the end of a
 * step. initGame must run first: it computes screen ratios, loads sprites, builds the 250-slot
 * Particula pool and the three Heroe slots, and reads saved settings. irSubNivel sets up each
 * stage, either spawning an enemy wave through creaElemento or starting a docking stage.
 */
package com.cyderel.classicmania24;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Game logic works in a virtual 480 by 800 space and converts to device pixels only when drawing,
 * through juegoX and juegoY. Touch coordinates are compared against converted virtual values in
 * the same way.
 */
public class game {

    /**
     * Base slots in the engine's sprite table. With the loads below they cover heroes 0-2, flame
     * frames 3-5, shots 6-8, explosion frames 9-26, enemies 30-51, stars 52-56, pad controls 57-67
     * and menu items 68 up to 98. A new sprite must pick a slot outside these ranges.
     */
    private static final int Grafico_control=57;
    private static final int Grafico_heroe = 0;
    private static final int Grafico_enemigos = 30;
    private static final int Grafico_estrellas = 52;
    private static final int Grafico_disparos=6;
    private static final int Grafico_varios=68;

    private static final int ANCHO_JUEGO = 480;
    private static final int ALTO_JUEGO = 800;

    /**
     * Device-to-virtual scale factors, filled in by initGame and 1 until then. A device 720 pixels
     * wide gives rANCHO_JUEGO 1.5, so virtual x 240 is drawn at pixel 360.
     */
    private static float rANCHO_JUEGO = 1, rALTO_JUEGO = 1;
    /**
     * When true, the menu draws and reacts to the sign-in and leaderboard buttons, which also need
     * the engine's mGoogleApiClient to be non-null.
     */
    public static final boolean googleGames=true;
    public static boolean aAdmob=true;

    public static final boolean tienePublicidad=true;

    public static boolean muestraTags = true; //poner tags y mensajes

    public static final boolean pintaColisiones=false;

    /**
     * Written by menu touches and read by the step and draw code; volatile makes a write from one
     * thread visible to another. finishGame saves the two sound flags under settings keys 1 and 2.
     */
    public static volatile boolean musicaFX=true;
    public static volatile boolean sonidoFX=true; //Efectos de sonido
    /**
     * Phase of the ship's entry animation run in fisica: 1 moves the ship up, 2 lets the reserve
     * ships trail down, 3 settles it back, and 4 means finished. It starts at 4, so a docking
     * stage or the menu has no entry motion.
     */
    public static volatile int entradaModo=4;

    public static volatile int crtFXint= 0; //0=NO,1=SI,2=CRTPLUS
    /**
     * Saved as settings key 4, next to crtFXint under key 3. Values 2 and 3 make the heroes fire
     * without the fire button, since fisica fires when controlFXint>1. Values 0 and 2 put the pad
     * on the left.
     */
    public static volatile int controlFXint=0;  //0=Izquierda,1=Derecha,2=Auto-Izquierda,3=Auto-Derecha

    /**
     * One logic step lasts 17 ms, so about 59 steps run per second. Timers such as tiempoDocking
     * are shown as seconds by dividing steps by 60.
     */
    private static final int MILISEGUNDOS_POR_CICLO = 17;

    /**
     * irMenu1 and irSubNivel reset it to 0, so it counts steps since the current screen began. The
     * stage title shows while it is below 100, and several enemy behaviours wait for it to pass
     * 100 or 200.
     */
    public static int contadorCiclos = 0;
    static private long lastTime=0; //Ultimo tiempo del juego, usado para mantener los FPS

    /**
     * estadoJuego holds one of these two values, and fisica, pintar and onTouch each switch on it.
     * It starts at 0, which matches neither.
     */
    public static final int EstadoJuegoMenu1 = 1;

    public static final int EstadoJuegoJugando = 10;

    /**
     * Start point of the ship and also the docking target. A docking succeeds when xHeroe and
     * yHeroe come within 5 and 2 units of it.
     */
    public static volatile float xHeroeInicio=240;
    public static volatile float yHeroeInicio=546;
    /**
     * Every playing hero shares xHeroe, so they move as one ship. Each hero's own y is rebuilt
     * every step from yHeroe plus its dy and entradaY. vxHeroe and vyHeroe drive movement only
     * during docking.
     */
    public static volatile float xHeroe = 0.0f, yHeroe = 0.0f, vxHeroe = 0.0f, vyHeroe = 0.0f;
    /**
     * Steps of protection left. While above 0, no alien can hit a hero. At 260 or more, no shot is
     * fired. pintarJugando draws heroes only below 320, blinking 10 steps on and 10 off.
     */
    public static volatile int inmunidad=0;

    public static int estadoJuego;

    public static volatile int score=0;
    public static volatile int highscore = 0;
    /**
     * Starts at 20000 in irJugando and rises by 50000 each time a destroyed hero is returned to
     * reserve.
     */
    public static volatile int extra; //Puntos de la proxima nave extra
    /**
     * Zero while the game or stage is running. Setting 1 starts a step counter in fisica: at 20
     * the music stops or the stage sound plays, past 20 pintarJugando shows the end text, and past
     * 50 the next button appears and a tap in the bottom strip continues.
     */
    public static volatile int finDePartida=0;
    public static volatile int finDeNivel=0;

    /**
     * Text and remaining steps of the pop-up message drawn by pintar. mensajeError sets both, and
     * fisica counts the time down in every state.
     */
    public static volatile String mensajeError="";
    public static volatile int mensajeErrorTiempo = 0;

    /**
     * Held-input flags. onTouch sets them from the pad band and fire area and clears them on
     * release; fisica reads them each step.
     */
    public static volatile boolean irIzq = false, irDer = false, irArr = false, irAba = false, irDis = false;

    /**
     * Steps left for drawing the thruster flame. fisica counts it down, and the entry phases and
     * docking thrust set it back to 3.
     */
    public static volatile int propulsion = 0;
    /**
     * entradaY is added to each playing hero's y during entry. entradaY2 shifts the reserve ships
     * drawn behind the last playing one in phases 1 and 2.
     */
    public static volatile int entradaY=0;
    public static volatile int entradaY2=0;
    /**
     * Cooldown in steps for hero 0's shots. Each hero 0 shot sets it to 20, and hero 0's second
     * slot fires only once it is back at 0.
     */
    public static volatile int frecuenciaH1=0;

    /**
     * Radius of a hero shot. colisionBalaElementos adds the alien's sizeColi to it to get the hit
     * distance.
     */
    public static volatile float balaColi=6;

    /**
     * mueveElementos recounts it from zero each step, counting live aliens that are not enemy
     * shots. When it stays 0 after 100 steps, the stage ends.
     */
    public static volatile int totalEnemigos = 0;

    /**
     * Zero-based stage number, shown to the player as nivel+1. The wave shape depends on nivel%10
     * and difficulty on nivel/10.
     */
    public static volatile int nivel = 0;

    /**
     * Docking stage state. n1Docking is the hero the player flies and n2Docking the one waiting at
     * the start point. contadorDocking counts stages since the last docking or ten-stage reset,
     * and tiempoDocking is the step budget.
     */
    public static volatile boolean esDocking = false;
    public static volatile int contadorDocking = 0;
    public static volatile int n1Docking;
    public static volatile int n2Docking;
    public static volatile boolean exitoDocking = false;
    public static volatile int tiempoDocking = 0;


    /**
     * Set to 5 whenever the ship moves too fast while docking, and counted down each step. A
     * docking succeeds only when it is below 3, so the ship must have moved slowly for at least 3
     * steps. It also drives the TOO FAST text.
     */
    public static volatile int fastDocking=0;

    /**
     * Virtual centre of the on-screen pad, set by irJugando. The pad band spans PADX±120, and a
     * touch right of PADX steers right.
     */
    public static volatile int PADX;
    public static volatile int PADY;

    /**
     * fisica counts it up each step. gestionAnuncios requests a new ad once it passes 4800 steps,
     * about 82 seconds, and starting at 5400 lets the first call request one at once.
     */
    public static volatile int contadorAnuncios=5400; //Contador para cargar y mostrar anuncios.

    /**
     * Menu slide-in counter. fisica counts it down to 0 while the menu shows, and pintarMenu1
     * offsets the side buttons by 15 units per count, 540 units at the start. It is private and
     * never raised again, so the slide plays only the first time the menu appears.
     */
    private static volatile int animacionInicio=36;

    /**
     * Pool sizes. When all 250 particle slots are taken, creaElemento returns -1 and the new
     * element is dropped.
     */
    public static final int MAXIMO_HEROES=3, MAXIMO_ELEMENTOS=250;

    /**
     * estado values of a Heroe. Reserve ships wait to join or dock, playing ships make up the
     * controlled ship, and destroyed ones can come back to reserve through the extra-life score.
     */
    public static final int HEROE_RESERVA = 1, HEROE_JUGANDO = 2, HEROE_DESTRUIDO = 3;
    /**
     * supertipo values for Particula. Alien entries move and collide with shots and heroes; FX
     * entries are explosions, floating scores and stars.
     */
    public static final int SUPERTIPO_FX = 3, SUPERTIPO_ALIEN = 1;

    /**
     * Allocated once in initGame and reused afterwards. A slot is free when creado is false, and
     * irSubNivel frees them all at each stage start.
     */
    static Particula[] elemento = new Particula[MAXIMO_ELEMENTOS];
    static Heroe[] heroe = new Heroe[MAXIMO_HEROES];
    engine miEngine;

    Typeface fuente1;
    Typeface fuente2;

    /**
     * Each player holds one sound effect. The matching sonido method creates it on first use, and
     * despuesDeFinishGame releases it.
     */
    MediaPlayer mp1 = null; //Laser5
    MediaPlayer mp2 = null; //Explosion1
    MediaPlayer mp3 = null; //Hit
    MediaPlayer mp4 = null; //Explosion2
    MediaPlayer mp5 = null; //Credit
    MediaPlayer mp6 = null; //Laser3
    MediaPlayer mp7 = null; //Misil
    MediaPlayer mp8 = null; //Exito
    MediaPlayer mp9 = null; //Gameover
    MediaPlayer mp10 = null; //LevelCompleted
    MediaPlayer mp11 = null; //PowerUp
    MediaPlayer mp12 = null; //AlienWave1
    MediaPlayer mp13 = null; //AlienWave2
    MediaPlayer mp14 = null; //AlienWave3
    MediaPlayer mp15 = null; //Docking

    /**
     * Horizontal clamp for xHeroe in virtual units. HV is the number of units moved per step while
     * a direction is held outside docking.
     */
    final float HMINX = 12;
    final float HMAXX = 468;
    final float HV = 7;

    /**
     * Keeps only the engine; nothing is loaded until initGame runs.
     */
    game(engine miEngine) {
        this.miEngine = miEngine;
    }

    public void cargarFuentes() {
        fuente1 = Typeface.create((String) null, Typeface.BOLD);
        fuente2 = Typeface.createFromAsset(miEngine.getAssets(), "joystix.ttf");
        engine.MiColor.setTypeface(fuente2);
    }

    /**
     * Sets up everything a game needs, in this order: scale factors from the device size, fonts
     * and sprites, music, the pools, the stored record, saved settings, the clock, and finally the
     * menu. The pools must exist before any logic step touches them.
     */
    public void initGame() {
        // The integer device sizes are cast to float before dividing so the ratio keeps its
        // fraction: 1080 over 480 gives 2.25, not 2.
        rANCHO_JUEGO = (float) engine.AnchoDevice / ANCHO_JUEGO;
        rALTO_JUEGO = (float) engine.AltoDevice / ALTO_JUEGO;

        cargarFuentes();
        cargaGraficos();

        miEngine.loadSprite(Grafico_control, R.drawable.btarr);
        miEngine.loadSprite(Grafico_control+1, R.drawable.btarrpul);
        miEngine.loadSprite(Grafico_control+2, R.drawable.btaba);
        miEngine.loadSprite(Grafico_control+3, R.drawable.btabapul);
        miEngine.loadSprite(Grafico_control+4, R.drawable.btizq);
        miEngine.loadSprite(Grafico_control+5, R.drawable.btizqpul);
        miEngine.loadSprite(Grafico_control+6, R.drawable.btder);
        miEngine.loadSprite(Grafico_control+7, R.drawable.btderpul);
        miEngine.loadSprite(Grafico_control+8, R.drawable.btfire);
        miEngine.loadSprite(Grafico_control+9, R.drawable.btfirepul);
        miEngine.loadSprite(Grafico_control+10, R.drawable.mandofondo);
        miEngine.loadSprite(Grafico_varios, R.drawable.botonplay);
        miEngine.loadSprite(Grafico_varios+1, R.drawable.backgroundmenu);
        miEngine.loadSprite(Grafico_varios+2, R.drawable.negro);
        miEngine.loadSprite4444(Grafico_varios+3,R.drawable.requestemid);
        miEngine.loadSprite4444(Grafico_varios+4,R.drawable.requestepeq);
        miEngine.loadSprite4444(Grafico_varios+5,R.drawable.fullinterlaced);
        miEngine.loadSprite4444(Grafico_varios+6,R.drawable.rollbar);
        miEngine.loadSprite(Grafico_varios+7,R.drawable.reflejov7);
        miEngine.loadSprite(Grafico_varios+8,R.drawable.negro);
        miEngine.loadSprite(Grafico_varios+9,R.drawable.negro);
        miEngine.loadSprite(Grafico_varios+10,R.drawable.negro);
        miEngine.loadSprite(Grafico_varios+11,R.drawable.candado);
        miEngine.loadSprite(Grafico_varios+12,R.drawable.botonnext);
        miEngine.loadSprite4444(Grafico_varios+13,R.drawable.btn_login);
        miEngine.loadSprite4444(Grafico_varios+14,R.drawable.btn_logout);
        miEngine.loadSprite4444(Grafico_varios+15,R.drawable.btn_leaderboard);
        miEngine.loadSprite4444(Grafico_varios+16,R.drawable.btn_logros);
        miEngine.loadSprite4444(Grafico_varios+17, R.drawable.btn_sound_on);
        miEngine.loadSprite4444(Grafico_varios+18, R.drawable.btn_sound_off);
        miEngine.loadSprite4444(Grafico_varios+19, R.drawable.btn_music_on);
        miEngine.loadSprite4444(Grafico_varios+20, R.drawable.btn_music_off);
        miEngine.loadSprite4444(Grafico_varios+21, R.drawable.btn_crt_off);
        miEngine.loadSprite4444(Grafico_varios+22, R.drawable.btn_crt_on);
        miEngine.loadSprite4444(Grafico_varios+23, R.drawable.btn_crt_plus_on);
        miEngine.loadSprite(Grafico_varios+24,R.drawable.btn_padizq_manual);
        miEngine.loadSprite(Grafico_varios+25,R.drawable.btn_padder_manual);
        miEngine.loadSprite(Grafico_varios+26,R.drawable.btn_padizq_auto);
        miEngine.loadSprite(Grafico_varios+27,R.drawable.btn_padder_auto);
        miEngine.loadSprite(Grafico_varios+28,R.drawable.negro);
        miEngine.loadSprite(Grafico_varios+29,R.drawable.negro);
        miEngine.loadSprite(Grafico_varios+30,R.drawable.privacypolicy);

        miEngine.loadMusic(1,R.raw.musica);
        miEngine.setAntialias(true);
        miEngine.setText(miEngine.trValue(20));

        for (int j = 0; j < MAXIMO_ELEMENTOS; j++) { //creamos partículas
            elemento[j] = new Particula();
            elemento[j].creado = false;
        }

        for (int j = 0; j < MAXIMO_HEROES; j++) { //creamos héroes
            heroe[j] = new Heroe();
        }

        // Called while score is still 0. The record store receives that score, and record slot 0
        // is read back into highscore, which the menu then shows.
        calcularHighScore();
        mensajeErrorTiempo=0;

        // Settings keys 1 to 4, defaulting to sound on, music on, CRT off and left pad. finishGame
        // writes the same keys back.
        sonidoFX=miEngine.leerAjuste(1, true);
        musicaFX=miEngine.leerAjuste(2, true);

        crtFXint=miEngine.leerAjusteInt(3,0);
        controlFXint=miEngine.leerAjusteInt(4, 0);  //0=Izquierda,1=Derecha,2=Auto-Izquierda,3=Auto-Derecha

        contadorCiclos=0;
        // Starting the clock here keeps the first processGame from running a burst of catch-up
        // steps for the time spent loading.
        lastTime=miEngine.currentTime();
        // estadoJuego is still 0 here, so irMenu1 skips its high-score check.
        irMenu1();

    }

    /**
     * Loads the hero, flame, shot, explosion, enemy and star sprites into fixed slots.
     * creaElemento, mataHeroe and the draw code address these slots by number.
     */
    void cargaGraficos() {

        miEngine.loadSprite(Grafico_heroe, R.drawable.heroe1);
        miEngine.loadSprite(Grafico_heroe+1, R.drawable.heroe2);
        miEngine.loadSprite(Grafico_heroe+2, R.drawable.heroe3);


        miEngine.loadSprite(3, R.drawable.propul1);
        miEngine.loadSprite(4, R.drawable.propul2);
        miEngine.loadSprite(5, R.drawable.propul3);

        miEngine.loadSprite(Grafico_disparos, R.drawable.disparo1);
        miEngine.loadSprite(Grafico_disparos+1, R.drawable.disparo2);
        miEngine.loadSprite(Grafico_disparos+2, R.drawable.disparo3);

        // Three six-frame explosion sets at 9-14, 15-20 and 21-26. mataHeroe plays frames 9 to 14;
        // impactoEnemigo uses 15 to 20 for odd alien types and 21 to 26 for even ones.
        miEngine.loadSprite(9, R.drawable.exploa1);
        miEngine.loadSprite(10, R.drawable.exploa2);
        miEngine.loadSprite(11, R.drawable.exploa3);
        miEngine.loadSprite(12, R.drawable.exploa4);
        miEngine.loadSprite(13, R.drawable.exploa5);
        miEngine.loadSprite(14, R.drawable.exploa6);

        miEngine.loadSprite(15, R.drawable.explob1);
        miEngine.loadSprite(16, R.drawable.explob2);
        miEngine.loadSprite(17, R.drawable.explob3);
        miEngine.loadSprite(18, R.drawable.explob4);
        miEngine.loadSprite(19, R.drawable.explob5);
        miEngine.loadSprite(20, R.drawable.explob6);

        miEngine.loadSprite(21, R.drawable.exploc1);
        miEngine.loadSprite(22, R.drawable.exploc2);
        miEngine.loadSprite(23, R.drawable.exploc3);
        miEngine.loadSprite(24, R.drawable.exploc4);
        miEngine.loadSprite(25, R.drawable.exploc5);
        miEngine.loadSprite(26, R.drawable.exploc6);

        // creaElemento maps alien types to these slots: types 3 and 4 use 30 and 31, types 1 and 2
        // use 32 and 33, and types 5 and 6 use 34 and 35. Types 9 and 10 start on 36 and 38 and
        // step to the next slot while diving; types 7 and 8 use 40 and 46.
        miEngine.loadSprite(Grafico_enemigos, R.drawable.alien1a);
        miEngine.loadSprite(Grafico_enemigos+1, R.drawable.alien1b);

        miEngine.loadSprite(Grafico_enemigos+2, R.drawable.alien2a);
        miEngine.loadSprite(Grafico_enemigos+3, R.drawable.alien2b);

        miEngine.loadSprite(Grafico_enemigos+4, R.drawable.alien3a);
        miEngine.loadSprite(Grafico_enemigos+5, R.drawable.alien3b);

        miEngine.loadSprite(Grafico_enemigos+6, R.drawable.alien4a1);
        miEngine.loadSprite(Grafico_enemigos+7, R.drawable.alien4a2);
        miEngine.loadSprite(Grafico_enemigos+8, R.drawable.alien4b1);
        miEngine.loadSprite(Grafico_enemigos+9, R.drawable.alien4b2);

        miEngine.loadSprite(Grafico_enemigos+10, R.drawable.asteroa1);
        miEngine.loadSprite(Grafico_enemigos+11, R.drawable.asteroa2);
        miEngine.loadSprite(Grafico_enemigos+12, R.drawable.asteroa3);
        miEngine.loadSprite(Grafico_enemigos+13, R.drawable.asteroa4);
        miEngine.loadSprite(Grafico_enemigos+14, R.drawable.asteroa5);
        miEngine.loadSprite(Grafico_enemigos+15, R.drawable.asteroa6);
        miEngine.loadSprite(Grafico_enemigos+16, R.drawable.asterob1);
        miEngine.loadSprite(Grafico_enemigos+17, R.drawable.asterob2);
        miEngine.loadSprite(Grafico_enemigos+18, R.drawable.asterob3);
        miEngine.loadSprite(Grafico_enemigos+19, R.drawable.asterob4);
        miEngine.loadSprite(Grafico_enemigos+20, R.drawable.asterob5);
        miEngine.loadSprite(Grafico_enemigos+21, R.drawable.asterob6);

        // Five star frames at 52 to 56. irSubNivel picks one per star with i%5.
        miEngine.loadSpritesHorizontal(Grafico_estrellas,5,R.drawable.estrellas);

    }

    /**
     * Hands the current score to the engine's record store, reads record slot 0 back as highscore,
     * and submits that value with subirRecord.
     */
    void calcularHighScore() {
        miEngine.guardarRecord_seguro(0, score);
        highscore = miEngine.leerRecord_seguro(0);
        miEngine.subirRecord(highscore);
    }

    /**
     * Stops whatever is playing, then restarts track 1 looping when musicaFX is set, so toggling
     * music in the menu takes effect at once.
     */
    void controlMusica() {
        miEngine.stopMusic();
        if (musicaFX == true) {
            miEngine.playMusic(1, true, 1);
        }

    }

    void irMenu1() {

        // The high score is recorded only when leaving a game, not on the first entry to the menu.
        if (estadoJuego == EstadoJuegoJugando) {
            // This check must come before calcularHighScore, which overwrites highscore with the
            // stored record.
            if (score > highscore) {
                mensajeError("High Score!", 120);
            }
            calcularHighScore();
        }

        contadorCiclos = 0;
        estadoJuego = EstadoJuegoMenu1;
        controlMusica();
    }


    /**
     * Starts the entry animation with the ship drawn 120 units below its place. Traced through
     * fisica: phase 1 moves it up 3 per step until entradaY passes -100 (74 steps, reaching -102).
     * Phase 2 runs 41 steps. Phase 3 brings it down 2 per step back to 0 in 52 steps.
     */
    void activarEntrada() {

        propulsion=0;
        entradaModo=1;
        entradaY=120;
        entradaY2=0;
    }

    /**
     * Starts a new run: stage 0, score 0, first extra life at 20000, and all heroes in reserve
     * with their own collision shapes. It then places the pad from controlFXint and starts the
     * first stage through irSubNivel.
     */
    void irJugando() {
        extra=20000;

        nivel = 0;
        score = 0;
        n1Docking=-1; //El primero del docking.
        n2Docking=-1;
        contadorDocking=0;

        for (int i = 0; i < MAXIMO_HEROES; i++) {
            // tipo doubles as the hero's sprite slot, 0 to 2, and sets the explosion shape in
            // mataHeroe.
            heroe[i].tipo = i;
            heroe[i].estado = HEROE_RESERVA;
            heroe[i].y=0;
            heroe[i].dy=0;
            if (i == 0) {
                // sizeColi1 is the radius of the centre hit point and sizeColi2 the radius of the
                // two side points, placed xColi units left and right. yColi shifts all three
                // points up from the hero's y, and the widest hero, 2, has the largest values.
                heroe[i].sizeColi1 = 6;
                heroe[i].sizeColi2 = 3;
                heroe[i].xColi = 10;
                heroe[i].yColi = -6;

            }
            if (i == 1) {
                heroe[i].sizeColi1 = 7;
                heroe[i].sizeColi2 = 5;
                heroe[i].xColi = 13;
                heroe[i].yColi = -7;
            }
            if (i == 2) {
                heroe[i].sizeColi1 = 11;
                heroe[i].sizeColi2 = 7;
                heroe[i].xColi = 19;
                heroe[i].yColi = -10;

            }

        }

        // For left layouts PADX is 240-240+135 = 135; for right ones it is 345. The pad buttons
        // are drawn and hit-tested around these centres.
        PADY =690;
        if (controlFXint==0 || controlFXint==2) { //Izquierda
            PADX = 240 - ANCHO_JUEGO / 2 + 135;
        }else {
            PADX = 240 - ANCHO_JUEGO / 2 + 345;
        }

        // irSubNivel with nivel 0 finds no playing hero, so hero 0, the first in reserve, is
        // created with the entry animation.
        sonidoCredit();
        irSubNivel();

    }
    /**
     * When an ad is ready and permisoVideo is false, this shows the ad and restarts the counter.
     * Otherwise it asks for a new ad once more than 4800 steps have passed. Every call here passes
     * false.
     */
    void gestionAnuncios(boolean permisoVideo) {
        //Muestra anuncio, carga
        if (muestraTags==true)  {  Log.w("tag", "ADS GESTION ANUNCIOS ha entrado. contadorAnuncios=" + contadorAnuncios); }
        if (miEngine.anuncioCargado == true && permisoVideo == false) {
            contadorAnuncios = 0;
            miEngine.mostrarAnuncio();
        } else {
            if (contadorAnuncios > 4800) {
                contadorAnuncios = 0;
                miEngine.cargarAnuncio();
            }
        }
    }

    /**
     * Counts the heroes in the given estado, from 0 to 3.
     */
    int cuantosHeroes(int estado) {
        int contador = 0;
        int i;
        for (i = 0; i < MAXIMO_HEROES; i++) {
            if (heroe[i].estado == estado) {
                contador++;
            }
        }
        return contador;

    }

    /**
     * Returns the lowest index in the given estado, or -1 when there is none. It picks which hero
     * joins or comes back.
     */
    int primerHeroe(int estado) {
        int i;
        for (i = 0; i < MAXIMO_HEROES; i++) {
            if (heroe[i].estado == estado) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the highest index in the given estado, or -1. irSubNivel uses it to find the bottom
     * of the playing stack.
     */
    int ultimoHeroe(int estado) {
        int i;
        int ultimo = -1;
        for (i = 0; i < MAXIMO_HEROES; i++) {
            if (heroe[i].estado == estado) {
                ultimo = i;
            }

        }
        return ultimo;
    }

    /**
     * The hero joins at the current yHeroe and plays the entry animation. Its 320 steps of
     * protection also keep it from firing for the first 60, until inmunidad drops below 260.
     */
    void creaHeroe(int i) {
        heroe[i].estado = HEROE_JUGANDO;
        heroe[i].y = yHeroe;
        heroe[i].dy = 0;
        activarEntrada();
        inmunidad = 320;
    }


    /**
     * Starts a normal or docking stage for the current nivel. It resets the ship, input and end
     * counters, sorts out which heroes play, and clears the pool. It then decides whether to dock,
     * adds 100 stars and, when not docking, the enemy wave.
     */
    void irSubNivel() {
        int i, k;
        gestionAnuncios(false); //Gestion de anuncios

        contadorCiclos = 0;

        estadoJuego = EstadoJuegoJugando;
        esDocking=false;

        // yHeroe must be reset before creaHeroe below, which copies it into the new hero.
        xHeroe = xHeroeInicio;
        yHeroe = yHeroeInicio;
        vxHeroe = vyHeroe = 0;
        inmunidad = 0;
        finDePartida = finDeNivel =0;

        irIzq = irDer = irArr = irAba = irDis = false;

        totalEnemigos = 0;

        // Also true for nivel 0, 10, 20 and so on. The stacked ship breaks up, the counter
        // restarts, and the lowest reserve hero enters alone below.
        if (nivel % 10 == 0) { //Cada 10 niveles los heroes jugando pasan a reserva
            contadorDocking=0;
            for (i = 0; i < MAXIMO_HEROES; i++) {
                if (heroe[i].estado == HEROE_JUGANDO) {
                    heroe[i].estado = HEROE_RESERVA;
                }
            }
        }

        k=cuantosHeroes(HEROE_JUGANDO); //contar heroes jugando,si es 0.
        if (k==0) {
            k = primerHeroe(HEROE_RESERVA);
            if (k != -1) { //Si existe creamos 1 heroe
                creaHeroe(k);
            }
        }

        // Frees every slot, including stars, explosions, floating scores and enemy shots left from
        // the last stage.
        for (i = 0; i < MAXIMO_ELEMENTOS; i++) {
            elemento[i].creado = false;
        }

        for (i = 0; i < MAXIMO_HEROES; i++) {
            heroe[i].ad1 = false;
            heroe[i].ad2 = false;

        }

        // A docking partner is the first reserve hero with a higher index than the last playing
        // one.
        k = ultimoHeroe(HEROE_JUGANDO);

        int hayDocking=0;
        if (k!=-1 && k<(MAXIMO_HEROES-1)) { //Busca un heroe en reserva detras del ultimo que juega
            for (i = k+1; i < MAXIMO_HEROES; i++) {
                if (heroe[i].estado==HEROE_RESERVA) {
                     n1Docking=k;    //El heroe al docking
                     n2Docking=i;
                    hayDocking=1;
                    break;
                }
            }
        }

        // Counts stages since it was last cleared. From a new run, stages 0 and 1 leave it at 1
        // and 2, and stage 2 reaches 3 and docks if a partner exists. The docking stage keeps
        // nivel, so stage 2 is then played with the counter at 1, and stage 4 can dock next.
        contadorDocking++;
        if (hayDocking==0 && contadorDocking>2) { //Hay que provocar un docking
            // With no partner below the stack, these cases reorder roles so a lower-index hero is
            // flown and a higher one waits. For instance, hero 0 in reserve, 1 playing and 2 not
            // playing makes 0 the playing hero and puts 1 in reserve as the target.
            if ( heroe[0].estado==HEROE_RESERVA && heroe[1].estado==HEROE_JUGANDO && heroe[2].estado!=HEROE_JUGANDO ) {
                heroe[0].estado=HEROE_JUGANDO;
                heroe[1].estado=HEROE_RESERVA;
                n1Docking=0;    //El heroe al docking
                n2Docking=1;
                hayDocking=1;
            }
            else if ( heroe[0].estado!=HEROE_JUGANDO && heroe[1].estado==HEROE_RESERVA && heroe[2].estado==HEROE_JUGANDO ) {
                heroe[1].estado=HEROE_JUGANDO;
                heroe[2].estado=HEROE_RESERVA;
                n1Docking=1;    //El heroe al docking
                n2Docking=2;
                hayDocking=1;
            }
            else if ( heroe[0].estado==HEROE_RESERVA && heroe[1].estado!=HEROE_JUGANDO && heroe[2].estado==HEROE_JUGANDO ) {
                heroe[0].estado=HEROE_JUGANDO;
                heroe[2].estado=HEROE_RESERVA;
                n1Docking=0;    //El heroe al docking
                n2Docking=2;
                hayDocking=1;
            }
            else if ( heroe[0].estado==HEROE_RESERVA && heroe[1].estado==HEROE_JUGANDO && heroe[2].estado==HEROE_JUGANDO ) { //1- 2+ 3+
                heroe[0].estado=HEROE_JUGANDO;
                heroe[1].estado=HEROE_RESERVA;
                heroe[2].estado=HEROE_RESERVA;
                n1Docking=0;    //El heroe al docking
                n2Docking=1;
                hayDocking=1;
            }
        }

        // Also requires the counter to be past 2, so a partner found in an early stage does not
        // start a docking.
        if (hayDocking!=0 && contadorDocking>2) {
            contadorDocking=0;
            yHeroe=210;
            // Random sideways drift between -0.75 and 0.75, pushed away from zero. A value with
            // magnitude under 0.25 gets 0.5 added, so -0.1 becomes 0.4 and 0.2 becomes 0.7; the
            // ship never starts nearly still sideways.
            vxHeroe=(float) (Math.random()-0.5)*(1.5f);
            if (Math.abs(vxHeroe)<0.25f) {vxHeroe+=0.50f;}
            vyHeroe=0;
            esDocking=true;
            // The time limit drops by one second every two stages, down to 11. nivel 2 gives 36
            // seconds (2160 steps), and from nivel 52 on it stays at 11.
            int segundos=(37-nivel/2);
            if (segundos<11) segundos=11;
            tiempoDocking=segundos*60;
            exitoDocking=false;

            fastDocking=0;
            // Skips the entry animation so the player controls the drifting ship at once.
            entradaModo=4;
            sonidoDocking();
        }

        // Each star gets a random virtual position, a speed of 1 or 2 in i2, and one of the five
        // frames through i3.
        for (i = 0; i < 100; i++) { //Estrellas de fondo
            creaElemento(SUPERTIPO_FX, 10, 0, 0, (int) (Math.random()*ANCHO_JUEGO), (int) (Math.random()*ALTO_JUEGO), 0, 1+(i%2), i%5, 0);
        }

        // A docking stage has no enemies, so it ends only through the docking checks in fisica.
        if (esDocking==false) {
            creaEnemigos();
        }

    }

    /**
     * Spawns the wave for nivel%10: aliens of types 1/2, 3/4 or 5/6 for 0-5, asteroids for 6-7,
     * and diving aliens for 8-9. The first three shapes add two aliens from nivel 40 and two more
     * from 50.
     */
    void creaEnemigos() {
        int i,j,k;
        int tipo = 1, sentido = 1;
        // Odd stages use the second type of each pair, which has its own sprite, and reverse the
        // turning direction passed in i3.
        if (nivel%2==1) {tipo=2;sentido=-1;} //Alternamos tipo y sentido en niveles impares.


        // Aliens are created in pairs on the same spot. The pool was just cleared and the 100
        // stars took slots 0-99, so each pair lands on an even and an odd slot, and pintaElementos
        // turns the odd one 180 degrees.
        if (nivel%10<2) {  //Nivel normal, incorporacion natural de alienigenas. //1-2

            creaElemento(SUPERTIPO_ALIEN, tipo, 1, 0, 240, 40, 0, 0, sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo, 1, 0, 240, 40, 0, 0, sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo, 1, 0, 240, 150, 0, 0, sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo, 1, 0, 240, 150, 0, 0, sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo, 1, 0, 100, 100, 0, 0, sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo, 1, 0, 100, 100, 0, 0, sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo, 1, 0, 380, 100, 0, 0, sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo, 1, 0, 380, 100, 0, 0, sentido, 0);

            if (nivel>=40) {
                creaElemento(SUPERTIPO_ALIEN, tipo, 1, 0, 100, 24, 0, 0, sentido, 0);
                creaElemento(SUPERTIPO_ALIEN, tipo, 1, 0, 100, 24, 0, 0, sentido, 0);
            }
            if (nivel>=50) {
                creaElemento(SUPERTIPO_ALIEN, tipo, 1, 0, 380, 24, 0, 0, sentido, 0);
                creaElemento(SUPERTIPO_ALIEN, tipo, 1, 0, 380, 24, 0, 0, sentido, 0);
            }


            // Stage 0 is entered right after sonidoCredit in irJugando, and it skips the wave
            // sound.
            if (nivel!=0) {
                sonidoWave1();
            }



        } else if (nivel%10<4) { //Nivel normal, incorporacion natural de alienigenas. //3-4

            // Mirrored left and right groups, in which neighbours turn in opposite directions
            // through ±sentido.
            creaElemento(SUPERTIPO_ALIEN, tipo + 2, 1, 0, 140, 40, 0, 0, sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo + 2, 1, 0, 40, 56, 0, 0, -sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo + 2, 1, 0, 90, 100, 0, 0, sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo + 2, 1, 0, 160, 130, 0, 0, -sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo + 2, 1, 0, 340, 40, 0, 0, -sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo + 2, 1, 0, 440, 56, 0, 0, sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo + 2, 1, 0, 390, 100, 0, 0, -sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo + 2, 1, 0, 320, 130, 0, 0, sentido, 0);
            if (nivel>=40) {
                creaElemento(SUPERTIPO_ALIEN, tipo + 2, 1, 0, 40, 24, 0, 0, sentido, 0);
                creaElemento(SUPERTIPO_ALIEN, tipo + 2, 1, 0, 440, 24, 0, 0, sentido, 0);
            }
            if (nivel>=50) {
                creaElemento(SUPERTIPO_ALIEN, tipo + 2, 1, 0, 40, 140, 0, 0, sentido, 0);
                creaElemento(SUPERTIPO_ALIEN, tipo + 2, 1, 0, 440, 140, 0, 0, sentido, 0);
            }


            sonidoWave2();

        } else if (nivel%10<6) { //Nivel normal, incorporacion natural de alienigenas. //5-6

            //Izquierda
            creaElemento(SUPERTIPO_ALIEN, tipo + 4, 1, 0, 140, 50, 0, 0, sentido, 0);
            // The fourth value is the starting heading in degrees, mirrored on the right half, so
            // each group starts fanned out.
            creaElemento(SUPERTIPO_ALIEN, tipo + 4, 1, 0, 190, 70, 0, 90, sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo + 4, 1, 0, 215, 90, 0, 45, sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo + 4, 1, 0, 165, 110, 0, 135, sentido, 0);
            //Derecha
            creaElemento(SUPERTIPO_ALIEN, tipo + 4, 1, 0, 340, 50, 0, 0, sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo + 4, 1, 0, 290, 70, 0, -90, sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo + 4, 1, 0, 265, 90, 0, -45, sentido, 0);
            creaElemento(SUPERTIPO_ALIEN, tipo + 4, 1, 0, 315, 110, 0, -135, sentido, 0);


            if (nivel>=40) {
                creaElemento(SUPERTIPO_ALIEN, tipo + 4, 1, 0, 115, 80, 0, 0, sentido, 0);
                creaElemento(SUPERTIPO_ALIEN, tipo + 4, 1, 0, 365, 80, 0, 0, sentido, 0);
            }
            if (nivel>=50) {
                creaElemento(SUPERTIPO_ALIEN, tipo + 4, 1, 0, 90, 100, 0, 180, sentido, 0);
                creaElemento(SUPERTIPO_ALIEN, tipo + 4, 1, 0, 390, 100, 0, -180, sentido, 0);
            }

            sonidoWave3();

        }

        else if (nivel%10<8) { //ASTEROIDES NIVEL 7-8
            // Four pairs of asteroids, placed 30 to 209 units either side of centre. They start
            // far above the screen, with a negative i1 as a delay: pair i waits about 201+150i and
            // 211+150i steps. Then they jump on screen and move by i2 of ±2 and i3 of +3 per speed
            // unit.
            for (i=0;i<4;i++) {
                k=(int)(Math.random()*180+30);
                j=i*150;
                creaElemento(SUPERTIPO_ALIEN, tipo+6, 1, 0, 240-k, -800, -(200+j), +2, +3, 0);
                creaElemento(SUPERTIPO_ALIEN, tipo+6, 1, 0, 240+k, -800, -(210+j), -2, +3, 0);
            }
        }
        else if (nivel%10<10) { //NIVEL 9-0

            // Eight divers up to nivel 40, twelve above 50, and ten in between. Each starts at a
            // random spot with x 20-459 and y 60-259.
            k=10;
            if (nivel<=40) k=8;
            if (nivel>50) k=12;

            for (i=0;i<k;i++) {
                creaElemento(SUPERTIPO_ALIEN, tipo+8, 1, 0, 20+(int)(440*Math.random()), 60+(int)(200*Math.random()), 0, 0, +1, 0);
            }

        }

    }

    float rAncho(float f) {
        return f * engine.AnchoDevice;
    }

    float rAlto(float f) {
        return f * engine.AltoDevice;
    }

    /**
     * Converts virtual units to device pixels. juegoY does the same with the height ratio, so the
     * picture stretches when the device aspect differs from 480 by 800.
     */
    float juegoX(float f) {
        return f * (rANCHO_JUEGO);
    }

    float juegoY(float f) {
        return f * (rALTO_JUEGO);
    }

    float invertJuegoX(float f) {
        return f / (rANCHO_JUEGO);
    }

    /**
     * One 17 ms logic step. It ticks the counters, then in play handles extra lives, end counters,
     * hero stacking, entry, movement or docking physics, shots, element movement and collisions.
     * Last, it applies any transitions onTouch requested.
     */
    private void fisica() {
        int i;
        // While the app is hidden, nothing advances, not even the counters. processGame still
        // moves lastTime forward, so no backlog builds up.
        if (engine.AplicacionVisible==false) {  return; }

        contadorCiclos++;
        contadorAnuncios++;

        switch (estadoJuego) {

            case EstadoJuegoMenu1:
                {if (animacionInicio>0) { animacionInicio--; } } break;
            case EstadoJuegoJugando: {

                //Vida extra
                if (score>=extra) {
                    // Restores the first destroyed hero to reserve and raises the threshold by
                    // 50000; a score of 20150 gives a hero and sets the next one at 70000. With no
                    // destroyed hero the threshold stays put, and the test repeats every step
                    // until one is lost.
                    i=primerHeroe(HEROE_DESTRUIDO);
                    if (i!=-1) {
                    heroe[i].estado = HEROE_RESERVA;
                    extra = extra + 50000;
                    sonidoPowerUp();
                    }


                }

                // Pinning inmunidad at 500 keeps it above the 320 drawing limit, so the heroes
                // vanish after a game over. The music stops at step 20.
                if (finDePartida>0) {
                    inmunidad = 500;
                    finDePartida++;
                    if (finDePartida==20) {
                    miEngine.stopMusic();
                    }
                }

                // 305, minus the decrement below, gives 304 at drawing time. That is under 320,
                // and 304%20 = 4 is under 10, so the ship stays visible without blinking while
                // still too protected to fire.
                if (finDeNivel>0 && finDePartida==0) {
                    inmunidad = 305;
                    finDeNivel++;
                    if (finDeNivel==20) {
                        if (esDocking==false)  sonidoLevelCompleted();
                    }
                }



                if (inmunidad > 0) {
                    inmunidad--;
                }

                // dy stacks the playing heroes vertically above the highest-index one, which stays
                // at yHeroe. With 0 and 1 playing, hero 0 sits 17.5 above; with 1 and 2, or 0 and
                // 2, the upper one sits 28 above; with all three, the offsets are 45.5 and 28.
                heroe[0].dy=0;
                heroe[1].dy=0;
                heroe[2].dy=0;



                if ( heroe[0].estado==HEROE_JUGANDO && heroe[1].estado==HEROE_JUGANDO && heroe[2].estado!=HEROE_JUGANDO ) {
                    heroe[0].dy=-17.5f;
                    heroe[1].dy=0;
                }
                if ( heroe[0].estado!=HEROE_JUGANDO && heroe[1].estado==HEROE_JUGANDO && heroe[2].estado==HEROE_JUGANDO ) {
                    heroe[1].dy=-28;
                    heroe[2].dy=0;
                }

                if ( heroe[0].estado==HEROE_JUGANDO && heroe[1].estado!=HEROE_JUGANDO && heroe[2].estado==HEROE_JUGANDO ) {
                    heroe[0].dy=-28;
                    heroe[2].dy=0;
                }

                if ( heroe[0].estado==HEROE_JUGANDO && heroe[1].estado==HEROE_JUGANDO && heroe[2].estado==HEROE_JUGANDO ) {
                    heroe[0].dy=-45.5f;
                    heroe[1].dy=-28;
                    heroe[2].dy=0;
                }

                //Pos. entrada
                if (propulsion>0) {  propulsion--; }

                // Each phase changes one offset and hands over to the next once its limit is
                // passed. propulsion 3 keeps the flame showing in phases 1 and 3, and in phase 4
                // outside docking.
                if (entradaModo == 1) {
                    entradaY = entradaY - 3;
                    entradaY2 = 0;
                    propulsion = 3;
                    if (entradaY<-100) { entradaModo=2; };
                } else if (entradaModo == 2) {
                    entradaY2 = entradaY2 + 3;
                    propulsion = 0;
                    if (entradaY2>120) {entradaModo=3; entradaY2=0;};
                }
                else if (entradaModo == 3) {
                    entradaY = entradaY + 2;
                    propulsion = 3;
                    if (entradaY>0) {entradaModo=4; entradaY=0;}
                } else if (entradaModo==4 ) {
                    entradaY=0;
                    entradaY2=0;
                    if (esDocking==false) propulsion = 3;
                }

                // Gravity adds 0.005 to vyHeroe each step, holding fire subtracts 0.04, and left
                // or right change vxHeroe by 0.02. Speeds are clamped to ±2 sideways and ±3
                // vertically. Nothing moves once finDeNivel is set.
                if (esDocking==true) {

                    if (fastDocking>0) fastDocking--;

                    if (finDeNivel==0) {

                        if (irIzq) { vxHeroe -= 0.02f; }
                        if (irDer) { vxHeroe += 0.02f; }
                        if (vxHeroe < -2) { vxHeroe = -2; }
                        if (vxHeroe > 2) { vxHeroe = 2; }


                        vyHeroe+=0.005f; //Gravedad

                        if (irDis) { vyHeroe -= 0.04f; propulsion=3; }

                        if (vyHeroe < -3) { vyHeroe = -3; };
                        if (vyHeroe > 3) { vyHeroe = 3; };

                        xHeroe += vxHeroe;
                        yHeroe += vyHeroe;

                        // Any sideways speed above 1, or falling faster than 1, counts as too
                        // fast; rising fast does not.
                        if ( (Math.abs(vxHeroe)>1)||(vyHeroe>1) ) {
                            fastDocking=5;
                        }

                        // Horizontal half-width of the zone where touching down below the target
                        // counts as a crash. It is 42 when the waiting hero is hero 2.
                        float tamanoExito = 30;
                        if (n2Docking==2) { tamanoExito=42; }

                        // Running out of time ends the stage without a bonus.
                        if (tiempoDocking>0) { tiempoDocking--; if (tiempoDocking==0) { finDeNivel=1; exitoDocking=false; sonidoGameOver(); } }

                        // Success snaps the ship to the target and scores nivel×75 plus 20 per
                        // whole second left: at nivel 2 with 1500 steps left, that is 150 + 25×20
                        // = 650. Coming down more than 3 below the target inside the zone instead
                        // destroys the flown hero.
                        if (fastDocking<3 && Math.abs(xHeroe - xHeroeInicio) < 5 && Math.abs(yHeroe - yHeroeInicio) < 2) { exitoDocking=true; xHeroe=xHeroeInicio; yHeroe=yHeroeInicio; score+=nivel*75+(tiempoDocking/60)*20; finDeNivel = 1; sonidoExito(); }
                            else if (Math.abs(xHeroe - xHeroeInicio) < tamanoExito && yHeroe>yHeroeInicio+3) { finDeNivel = 1; exitoDocking=false; mataHeroe(heroe[n1Docking]); sonidoGameOver(); };





                    }
                }

                else {
                    //MOVIMIENTO HORIZONTAL
                    if (irIzq) { xHeroe -= HV; }
                    // Outside docking there is no inertia: xHeroe moves 7 units per step while a
                    // direction is held.
                    if (irDer) { xHeroe += HV; }
                }


                // Clamping also zeroes the velocity, so during docking the ship stops dead against
                // an edge.
                if (xHeroe < HMINX) { xHeroe = HMINX; vxHeroe = 0; }
                if (xHeroe > HMAXX) { xHeroe = HMAXX; vxHeroe = 0; }

                if (yHeroe < 3) { yHeroe = 3; vyHeroe = 0; }
                if (yHeroe > 700) { yHeroe = 700; vyHeroe = 0; };

                if (frecuenciaH1 > 0) { frecuenciaH1--; };

                // Each hero owns two shot slots. A live shot rises 14 units per step and is freed
                // above -16, so a shot fired from y 531 lives 40 steps. A slot is refilled only
                // when it is free, the stage is not docking, the fire flag or an auto mode is on,
                // and inmunidad is below 260.
                for (i = 0; i < MAXIMO_HEROES; i++) {
                    if (heroe[i].ad1 == true) {
                        heroe[i].yd1 -= 14;
                        if (heroe[i].yd1 < -16) { heroe[i].ad1 = false; };
                    }
                    if (heroe[i].ad2 == true) {
                        heroe[i].yd2 -= 14;
                        if (heroe[i].yd2 < -16) { heroe[i].ad2 = false; };
                    }
                    if (heroe[i].estado == HEROE_JUGANDO) {
                        heroe[i].y = yHeroe + heroe[i].dy + entradaY;
                        if (heroe[i].ad1 == false && esDocking==false && (irDis==true || controlFXint>1)) {
                            if (inmunidad < 260) {

                                // Hero 0 fires from xHeroe itself. Setting frecuenciaH1 here also
                                // blocks its second slot below in the same step.
                                if (i == 0 && (frecuenciaH1 == 0 || heroe[i].ad2 == false)) {
                                    heroe[i].xd1 = xHeroe;
                                    heroe[i].yd1 = heroe[i].y - 15;
                                    heroe[i].ad1 = true;
                                    sonidoLaser5(); //Ralentizamos el disparo.
                                    frecuenciaH1 = 20;
                                }
                                // Heroes 1 and 2 fire pairs with no cooldown, 19 or 28 units
                                // either side of xHeroe, limited only by their slots coming free.
                                if (i == 1) {
                                    heroe[i].xd1 = xHeroe - 19;
                                    heroe[i].yd1 = heroe[i].y - 15;
                                    heroe[i].ad1 = true;
                                    sonidoLaser5();
                                }
                                if (i == 2) {
                                    heroe[i].xd1 = xHeroe - 28;
                                    heroe[i].yd1 = heroe[i].y - 15;
                                    heroe[i].ad1 = true;
                                    sonidoLaser5();
                                }
                            }
                        }
                        if (heroe[i].ad2 == false && esDocking==false && (irDis==true || controlFXint>1)) {
                            if (inmunidad < 260) {
                                if (i == 0 && frecuenciaH1 == 0) {
                                    heroe[i].xd2 = xHeroe;
                                    heroe[i].yd2 = heroe[i].y - 15;
                                    heroe[i].ad2 = true;
                                    sonidoLaser5(); //Ralentizamos el disparo.
                                    frecuenciaH1 = 20;
                                }
                                if (i == 1) {
                                    heroe[i].xd2 = xHeroe + 19;
                                    heroe[i].yd2 = heroe[i].y - 15;
                                    heroe[i].ad2 = true;
                                    sonidoLaser5();
                                }
                                if (i == 2) {
                                    heroe[i].xd2 = xHeroe + 28;
                                    heroe[i].yd2 = heroe[i].y - 15;
                                    heroe[i].ad2 = true;
                                    sonidoLaser5();
                                }
                            }
                        }
                    }
                }

                // Collisions run after movement, so they test this step's positions. Shots are
                // resolved before aliens touch heroes, so an alien destroyed by a shot cannot also
                // hit a hero in the same step.
                mueveElementos();
                colisionBalaElementos();
                colisionHeroeElementos();

            }
        }

        if (mensajeErrorTiempo>0) mensajeErrorTiempo--;

        // Transitions requested by onTouch run here, after the whole step, so the pool and heroes
        // are reset between steps. If more than one is set, they run in this order.
        if (ordenIrMenu1) {
            ordenIrMenu1=false;
            irMenu1();
        }

        if (ordenIrJugando) {
            ordenIrJugando=false;
            irJugando();
        }

        if (ordenIrSubNivel) {
            ordenIrSubNivel=false;
            irSubNivel();
        }

    } //final lógica de juego


    private int pintaTextoPartidoRapido(String cadena, int x, int y, int maxAncho, int salto, int maxLineas) {
        int i, j, k, longitudCadena, anchoPalabra, anchoLinea, deltaY, ultimaX, ultimaY, lineaActual, resultado;
        String palabra;
        boolean asterisco ,seguir;

        anchoLinea=0;
        lineaActual=0;
        deltaY=0;
        ultimaX=0;
        ultimaY=0;
        resultado=salto;

        longitudCadena=cadena.length();

        seguir=true;asterisco=false;i=0;


        while(seguir==true) {

            j = cadena.indexOf(32,i); //espacio
            k = cadena.indexOf(42,i); //asterisco = salto de linea

            if ( j==-1 ) {j = longitudCadena-1; seguir=false;}
            else if (k<j&& k!=-1) { j=k-1; asterisco=true; }
            palabra = cadena.substring(i,j+1);
            if (asterisco) i=j+2; else i=j+1;
            anchoPalabra = miEngine.getTextWidth(palabra);
            if ((anchoLinea + anchoPalabra) >= maxAncho || asterisco) {
                deltaY += salto;lineaActual++;
                resultado += salto;if ((y+deltaY)>engine.AltoVirtualScreenDefined) {  seguir=false;  };
                anchoLinea=0;asterisco=false;
            }

            if (palabra.length() > 0) {
                if (lineaActual>=maxLineas) {
                    miEngine.drawText("..", x+ultimaX, y+ultimaY);
                    seguir=false;
                } else {
                    if ((y+deltaY)<(engine.AltoVirtualScreenDefined+anchoPalabra+30))  miEngine.drawShadowedText(palabra, x+anchoLinea, y+deltaY, 3, Color.GRAY);
                    ultimaX=(anchoLinea + anchoPalabra) - miEngine.getTextWidth(" ");ultimaY=deltaY;
                }

            }
            anchoLinea += anchoPalabra;


        }

        return resultado;
    }

    private int alphaCiclico() {

        int alpha;
        alpha=contadorCiclos % 70;
        if (alpha>=35) alpha=70-alpha;
        alpha=alpha*10;
        if (alpha<80) alpha=80; else if (alpha>255) alpha=255;
        return alpha;
    }

    /**
     * Triangle wave over 30 steps: it rises 0, 8, ... up to 120 in the first half, then falls
     * back. For example, contadorCiclos 37 gives 7×8 = 56. It is used at half strength to pulse
     * the play and next buttons.
     */
    private int alphaCiclico2() {

        int alpha;
        alpha=contadorCiclos % 30;
        if (alpha>=15) alpha=30-alpha;
        alpha=alpha*8;
        if (alpha<0) alpha=0; else if (alpha>255) alpha=255;
        return alpha;
    }

    private int alphaCiclico3() {

        int alpha;
        alpha=contadorCiclos % 20;
        if (alpha>=10) alpha=20-alpha;
        alpha=alpha*12;
        if (alpha<0) alpha=0; else if (alpha>255) alpha=255;
        return alpha;
    }

    /**
     * CRT overlay for the menu, drawn when crtFXint is not 0. The scanline sprite is drawn at
     * device y 0, 800, 1600, 2400 and 3200, with alpha stepping 80, 105, ... up to 205 over a
     * 6-step cycle.
     */
    void pintaInterlaced1() {

        if (crtFXint==0) return;

        miEngine.setAlpha(80+(25*(contadorCiclos%6))  );
        miEngine.draw3DSpriteFast(Grafico_varios+5, (int)juegoX(ANCHO_JUEGO/2), 0, rANCHO_JUEGO*10.1f, 1, 0.5f,0);
        miEngine.draw3DSpriteFast(Grafico_varios+5, (int)juegoX(ANCHO_JUEGO/2), ALTO_JUEGO, rANCHO_JUEGO*10.1f, 1, 0.5f,0);
        miEngine.draw3DSpriteFast(Grafico_varios+5, (int)juegoX(ANCHO_JUEGO/2), ALTO_JUEGO*2, rANCHO_JUEGO*10.1f, 1, 0.5f,0);
        miEngine.draw3DSpriteFast(Grafico_varios+5, (int)juegoX(ANCHO_JUEGO/2), ALTO_JUEGO*3, rANCHO_JUEGO*10.1f, 1, 0.5f,0);
        miEngine.draw3DSpriteFast(Grafico_varios+5, (int)juegoX(ANCHO_JUEGO/2), ALTO_JUEGO*4, rANCHO_JUEGO*10.1f, 1, 0.5f,0);


        // CRT+ adds a bar that rolls down from virtual y -360 to 1074 over 240 steps and then
        // jumps back, plus a semi-transparent reflection layer.
        if (crtFXint==2) {
            miEngine.setAlpha(80);
            miEngine.draw3DSpriteFast(Grafico_varios+6, (int)juegoX(ANCHO_JUEGO/2), (int)juegoY((-60+(contadorCiclos%240))*6), rANCHO_JUEGO*1.01f, rALTO_JUEGO, 0.5f,0.5f);
            miEngine.setAlpha(112);
            miEngine.draw3DSpriteFast(Grafico_varios+7, (int)juegoX(ANCHO_JUEGO/2), (int)juegoY(-3), rANCHO_JUEGO*2.01f, rALTO_JUEGO*2.16f, 0.5f,0);
        }

        miEngine.setAlpha(255);
    }

    /**
     * Play-screen version of the CRT overlay, clipped to the area above virtual row 577 so the pad
     * area below stays clear. The canvas save and restore keep the clip from lasting past this
     * call, and the reflection layer is scaled shorter by 0.84625 to fit that area.
     */
    void pintaInterlaced2() {

        if (crtFXint==0) return;

        miEngine.engineCanvas.save();
        miEngine.setClip((int)juegoX(0), (int)juegoY(0), (int) juegoX(ANCHO_JUEGO), (int) juegoY(ALTO_JUEGO-223));

        miEngine.setAlpha(80+(25*(contadorCiclos%6))  );
        miEngine.draw3DSpriteFast(Grafico_varios+5, (int)juegoX(ANCHO_JUEGO/2), 0, rANCHO_JUEGO*10.1f, 1, 0.5f,0);
        miEngine.draw3DSpriteFast(Grafico_varios+5, (int)juegoX(ANCHO_JUEGO/2), ALTO_JUEGO, rANCHO_JUEGO*10.1f, 1, 0.5f,0);
        miEngine.draw3DSpriteFast(Grafico_varios+5, (int)juegoX(ANCHO_JUEGO/2), ALTO_JUEGO*2, rANCHO_JUEGO*10.1f, 1, 0.5f,0);
        miEngine.draw3DSpriteFast(Grafico_varios+5, (int)juegoX(ANCHO_JUEGO/2), ALTO_JUEGO*3, rANCHO_JUEGO*10.1f, 1, 0.5f,0);
        miEngine.draw3DSpriteFast(Grafico_varios+5, (int)juegoX(ANCHO_JUEGO/2), ALTO_JUEGO*4, rANCHO_JUEGO*10.1f, 1, 0.5f,0);


        if (crtFXint==2) {
            miEngine.setAlpha(80);
            miEngine.draw3DSpriteFast(Grafico_varios+6, (int)juegoX(ANCHO_JUEGO/2), (int)juegoY((-60+(contadorCiclos%240))*6), rANCHO_JUEGO*1.01f, rALTO_JUEGO, 0.5f,0.5f);
            miEngine.setAlpha(112);
            miEngine.draw3DSpriteFast(Grafico_varios+7, (int)juegoX(ANCHO_JUEGO/2), (int)juegoY(-3), rANCHO_JUEGO*2.01f, rALTO_JUEGO*2.08f*0.84625f, 0.5f,0);
        }

        miEngine.engineCanvas.restore();
        miEngine.setAlpha(255);
    }

    /**
     * Draws the menu: fading background, side buttons sliding in, pulsing play button, high score,
     * and setting buttons that show their current state. The CRT overlay is drawn last.
     */
    private void pintarMenu1() {
        miEngine.setColor(255,0,0,0);
        miEngine.fillArea(0, 0, engine.AnchoDevice + 2, engine.AltoDevice + 2);

        // Fades in as animacionInicio counts down. It starts at 300-8×36 = 12 and reaches full 255
        // once the counter is 5 or less.
        int alpha=-animacionInicio*8+300;
        if (alpha<0) alpha=0;
        else if (alpha>255) alpha=255;
        miEngine.setAlpha(alpha);


        miEngine.draw3DSpriteFast(Grafico_varios+1, (int) juegoX(ANCHO_JUEGO / 2), (int) juegoY(0), rANCHO_JUEGO * 0.50f, rALTO_JUEGO  * 0.50f, 0.5f, 0);

        miEngine.setAlpha(255);

        // Right-column items sit at x 415+15×animacionInicio and slide in from 955 to 415. The
        // left column uses 65-15×count and comes in from -475. Their y positions match the touch
        // zones in onTouch.
        miEngine.draw3DSpriteFast(Grafico_varios+30, (int) juegoX(415+animacionInicio*15), (int) juegoY(550), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f);

        alpha=alphaCiclico2()/2;
        miEngine.setColorFilterMulAdd(255,255,255,alpha,alpha,alpha);
        miEngine.draw3DSpriteFast(Grafico_varios, (int) juegoX(ANCHO_JUEGO / 2), (int) juegoY(724+animacionInicio*15), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0);
        miEngine.resetColorFilterMulAdd();
        //centrado
        if (highscore > 0) {
            miEngine.setText((int) juegoX(42));
            miEngine.setTextAlign(5);
            miEngine.setText((int) juegoX(24));
            miEngine.setColor(128,0,0,0);
            miEngine.drawText("HIGHSCORE", (int) juegoX(240+3), (int) juegoY(395+3));
            miEngine.setColor(255,255,255,255);
            miEngine.drawText("HIGHSCORE", (int) juegoX(240), (int) juegoY(395));

            miEngine.setText((int) juegoX(42));
            // Left-pads to 7 digits: 1234 gives 00000001234, whose last 7 characters are 0001234.
            // Longer scores keep only their last 7 digits.
            String s =  "0000000" + highscore;
            s = s.substring(s.length() - 7);
            miEngine.setColor(128, 0, 0, 0);
            miEngine.drawText(s, (int) juegoX(240+3), (int) juegoY(440+3));
            miEngine.setColor(255, 255, 255, 255);
            miEngine.drawText(s, (int) juegoX(240), (int) juegoY(440));
        }

        // When connected, the sign-out button is drawn at y 150 and the leaderboard at y 230;
        // otherwise only the sign-in button is drawn.
        if (googleGames) {
            if (miEngine.mGoogleApiClient != null) {
                if (miEngine.mGoogleApiClient.isConnected()) {
                    miEngine.draw3DSpriteFast(Grafico_varios+14, (int) juegoX(415+animacionInicio*15), (int) juegoY(150), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f);
                    miEngine.draw3DSpriteFast(Grafico_varios+15, (int) juegoX(415+animacionInicio*15), (int) juegoY(230), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f);
                } else {
                    miEngine.draw3DSpriteFast(Grafico_varios+13, (int) juegoX(415+animacionInicio*15), (int) juegoY(150), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f);
                }
            }
        }

        // Each setting button picks its sprite from the current value, so a tap handled in onTouch
        // shows up on the next frame.
        if (sonidoFX) {   miEngine.draw3DSpriteFast(Grafico_varios+17, (int)juegoX(65-animacionInicio*15), (int) juegoY(150), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f); }
        else { miEngine.draw3DSpriteFast(Grafico_varios+18, (int)juegoX(65-animacionInicio*15), (int) juegoY(150), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f); }

        if (musicaFX) {  miEngine.draw3DSpriteFast(Grafico_varios+19, (int)juegoX(65-animacionInicio*15), (int) juegoY(230), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f);   }
        else { miEngine.draw3DSpriteFast(Grafico_varios+20, (int)juegoX(65-animacionInicio*15), (int) juegoY(230), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f); }

        if (crtFXint==0) { miEngine.draw3DSpriteFast(Grafico_varios+21, (int)juegoX(65-animacionInicio*15), (int) juegoY(310), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f); }
        else if (crtFXint==1) { miEngine.draw3DSpriteFast(Grafico_varios+22, (int)juegoX(65-animacionInicio*15), (int) juegoY(310), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f); }
        else { miEngine.draw3DSpriteFast(Grafico_varios+23, (int)juegoX(65-animacionInicio*15), (int) juegoY(310), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f); }

        if (controlFXint==0) { miEngine.draw3DSpriteFast(Grafico_varios+24, (int)juegoX(65-animacionInicio*15), (int) juegoY(390), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f); }
        else if (controlFXint==1) { miEngine.draw3DSpriteFast(Grafico_varios+25, (int)juegoX(65-animacionInicio*15), (int) juegoY(390), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f); }
        else if (controlFXint==2) { miEngine.draw3DSpriteFast(Grafico_varios+26, (int)juegoX(65-animacionInicio*15), (int) juegoY(390), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f); }
        else if (controlFXint==3) { miEngine.draw3DSpriteFast(Grafico_varios+27, (int)juegoX(65-animacionInicio*15), (int) juegoY(390), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f); }


        miEngine.setText((int) juegoX(25));
        miEngine.setTextAlign(5);
        miEngine.setColor(255, 255, 255, 255);
        if (engine.ficheroTexto.length() > 20) {
            miEngine.drawText(engine.ficheroTexto, (int) juegoX(240), (int) juegoY(200));
        }

        pintaInterlaced1();


    }

    /**
     * Draws the play screen back to front: black fill, particles, heroes with shots and flame, the
     * waiting docking hero, texts, pad, reserve icons, score, next button, then the CRT overlay.
     */
    private void pintarJugando() {

        int i;
        miEngine.setColor(Color.BLACK);
        miEngine.fillArea(0, 0, engine.AnchoDevice + 2, engine.AltoDevice + 2);
        miEngine.setColor(Color.BLACK);

        pintaElementos();

        //##############################################

        if (inmunidad < 320 && (inmunidad % 20) < 10) {
            // Reached only when inmunidad is below 320 and in the visible half of its 20-step
            // blink. k and yH end up at the last playing hero, whose y anchors the trailing
            // reserve ships and the flame.
            int k = -1;
            int yH = 0;
            for (i = 0; i < MAXIMO_HEROES; i++) {
                Heroe h = heroe[i];
                if (h.estado == HEROE_JUGANDO) {
                    miEngine.draw3DSpriteComplex(h.tipo, (int) juegoX(xHeroe), (int) juegoY(h.y), 0, 0, 0, 0.35f * rANCHO_JUEGO, 0.35f * rALTO_JUEGO, 0.5f, 1);
                    yH = (int) h.y;
                    k = i;
                }
                if (h.ad1 == true) {
                    miEngine.draw3DSpriteComplex(Grafico_disparos, (int) juegoX(h.xd1), (int) juegoY(h.yd1), 0, 0, 0, 0.35f * rANCHO_JUEGO, 0.35f * rALTO_JUEGO, 0.5f, 0.5f);
                }
                if (h.ad2 == true) {
                    miEngine.draw3DSpriteComplex(Grafico_disparos, (int) juegoX(h.xd2), (int) juegoY(h.yd2), 0, 0, 0, 0.35f * rANCHO_JUEGO, 0.35f * rALTO_JUEGO, 0.5f, 0.5f);
                }


            }

            // During entry phases 1 and 2, the reserve heroes below the stack are drawn trailing
            // it, 19 lower for hero 1 and 28 for hero 2, shifted further by entradaY2.
            if ( (entradaModo == 1 || entradaModo==2) && k != -1 && k < (MAXIMO_HEROES-1)) {
                for (i = k + 1; i < MAXIMO_HEROES; i++) {
                    Heroe h = heroe[i];
                    if (h.estado == HEROE_RESERVA) {
                        if (i==1) { yH=yH+19; } else { yH=yH+28;}
                        miEngine.draw3DSpriteComplex(h.tipo, (int) juegoX(xHeroe), (int) juegoY(entradaY2 + yH), 0, 0, 0, 0.35f * rANCHO_JUEGO, 0.35f * rALTO_JUEGO, 0.5f, 1);
                    }
                }
            }

            // Flame frames cycle through slots 3, 4 and 5, changing every 4 steps.
            if (propulsion > 0 && yH>0) {
                miEngine.draw3DSpriteComplex((contadorCiclos/4) % 3 + 3, (int) juegoX(xHeroe), (int) juegoY(yH+entradaY2), 0, 0, 0, 0.35f * rANCHO_JUEGO, 0.35f * rALTO_JUEGO, 0.5f, 0);
            }
        }

                // The waiting hero's sprite index is n2Docking itself. It is drawn with anchor y
                // 0.325 when it is hero 1 and 0 otherwise.
                float extraCorreccion=0;
                if (n2Docking==1) extraCorreccion=0.325f;
                if (esDocking) miEngine.draw3DSpriteComplex(n2Docking, (int) juegoX(xHeroeInicio), (int) juegoY(yHeroeInicio), 0, 0, 0, (0.35f) * rANCHO_JUEGO, (0.35f) * rALTO_JUEGO, 0.5f, extraCorreccion);



        //##############################################

        //PINTAR Y PUNTUACION
        miEngine.setAlpha(255);
        miEngine.setText((int) juegoX(24));
        miEngine.setTextAlign(5);
        miEngine.setColor(255,(int)(55+200*Math.random()),(int)(55+200*Math.random()),(int)(55+200*Math.random()));
        // The first 100 steps, about 1.7 seconds, show the stage number or the docking title.
        // After that, a docking stage shows its timer instead.
        if (contadorCiclos<100)  {
            String s;
            if (esDocking) s = "DOCKING OF ROCKETS!"; else s="STAGE:  " + (nivel+1);
            miEngine.drawText(s, (int) juegoX(240), (int) juegoY(120));
        }
        else if (esDocking==true) {
            String s;
            // The first field is whole seconds and the second is leftover steps, not zero-padded:
            // 1505 steps shows 25:5.
            s = "TIME:" + " " + tiempoDocking/60 + ":" + tiempoDocking%60;
            miEngine.drawText(s, (int) juegoX(240), (int) juegoY(120));

            if (fastDocking>0) { miEngine.drawText("TOO FAST!", (int) juegoX(240), (int) juegoY(90)); }

        }

        if (finDePartida>20) {
            miEngine.setText((int) juegoX(34));
            miEngine.setTextAlign(5);
            miEngine.setColor(255,(int)(55+200*Math.random()),(int)(55+200*Math.random()),(int)(55+200*Math.random()));
            String s;
            s = miEngine.getApplicationContext().getString(R.string.gameover);
            miEngine.drawText(s, (int) juegoX(240), (int) juegoY(150));
        }
        if (finDeNivel>20) {
            miEngine.setText((int) juegoX(24));
            miEngine.setTextAlign(5);
            miEngine.setColor(255,(int)(55+200*Math.random()),(int)(55+200*Math.random()),(int)(55+200*Math.random()));
            String s;
            if (esDocking==false) {
                s = miEngine.getApplicationContext().getString(R.string.levelcompleted1);
                miEngine.drawText(s, (int) juegoX(240), (int) juegoY(150));
                s = miEngine.getApplicationContext().getString(R.string.levelcompleted2);
                miEngine.drawText(s, (int) juegoX(240), (int) juegoY(180));

            }
            else {
                if (exitoDocking==true) {
                    // Recomputed from tiempoDocking, which stops counting once finDeNivel is set,
                    // so it equals the bonus added on success.
                    s = "DOCKED!"+ " " + "BONUS=" + (nivel*75+(tiempoDocking/60)*20);
                    miEngine.drawText(s, (int) juegoX(240), (int) juegoY(150)); }
                else {
                    miEngine.drawText("NO DOCKING BONUS", (int) juegoX(240), (int) juegoY(150));
                }
            }

        }

        int dIzq=0;

        if (irIzq == true ) {
            dIzq = 1;
        }

        int dDer=0;

        if (irDer == true ) {
            dDer = 1;
        }

        int dFire=0;

        if (irDis == true) {
            dFire = 1;
        }


        // Right-side layouts draw the pad background with 180 in the fifth argument instead of 0.
        if (controlFXint==0 || controlFXint==2) {
            miEngine.draw3DSpriteComplex(Grafico_control+10, (int) juegoX(ANCHO_JUEGO / 2), (int) juegoY(ALTO_JUEGO - 222), 0, 0, 0, rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0);
        } else {
            miEngine.draw3DSpriteComplex(Grafico_control+10, (int) juegoX(ANCHO_JUEGO / 2), (int) juegoY(ALTO_JUEGO - 222), 0, 180, 0, rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0);
        }


                // A pressed flag adds 1 to pick the pressed sprite. The arrows sit 73 either side
                // of PADX and the fire buttons 230 either side. PADX 135 puts the fire buttons at
                // -95 and 365, and PADX 345 at 115 and 575, so in each layout one fire button
                // lands outside the 480-wide screen.
                miEngine.draw3DSpriteFast(Grafico_control +4 + dIzq, (int) juegoX(PADX - 73), (int) juegoY(PADY+4), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f);
                miEngine.draw3DSpriteFast(Grafico_control +6 + dDer, (int) juegoX(PADX + 73), (int) juegoY(PADY+4), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f);
                miEngine.draw3DSpriteFast(Grafico_control +8 + dFire, (int) juegoX(PADX - 230), (int) juegoY(PADY), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f);
                miEngine.draw3DSpriteFast(Grafico_control +8 + dFire, (int) juegoX(PADX + 230), (int) juegoY(PADY), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f);


        miEngine.setAlpha(255);
        // Reserve heroes appear as small icons at x 20, 50 and 80, by index.
        for (i = 0; i < MAXIMO_HEROES; i++) {
            if (heroe[i].estado == HEROE_RESERVA) {
                miEngine.draw3DSpriteFast(Grafico_heroe + i, (int) juegoX(20 + i * 30), (int) juegoY(ALTO_JUEGO - 230), rANCHO_JUEGO*0.15f, rALTO_JUEGO*0.15f, 0.5f,1);
            }
        }


        miEngine.setColor(255,255,20,20);
        miEngine.setText((int) juegoX(30));
        miEngine.setTextAlign(5);
        // Same 7-digit padding as the menu high score.
        String s = "0000000" + score;
        s = s.substring(s.length() - 7);
        miEngine.drawText(s, (int) juegoX(64+256), (int) juegoY(40));



        String texto =  miEngine.getApplicationContext().getString(R.string.score);
        miEngine.drawText(texto, (int) juegoX(160), (int) juegoY(40));

        // Shown after 50 end steps, the same point at which onTouch accepts the tap that
        // continues.
        if (finDePartida>50 || finDeNivel>50) {

            i=alphaCiclico2()/2;
            miEngine.setColorFilterMulAdd(255,255,255,i,i,i);
            miEngine.draw3DSpriteFast(Grafico_varios+12, (int)juegoX(240), (int) juegoY(750), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f);
            miEngine.resetColorFilterMulAdd();
        }

        pintaInterlaced2();
    }

    /**
     * Draws the current state, then the pop-up message on top while its timer runs.
     */
    private void pintar() {
        miEngine.setAlpha(255);
        switch (estadoJuego) {
            case EstadoJuegoMenu1: { pintarMenu1();  break; }
            case EstadoJuegoJugando: { pintarJugando();  break; }
        }

        if (mensajeErrorTiempo>0) {
            miEngine.draw3DSpriteFast(Grafico_varios+3, (int) juegoX(240), (int) juegoY(250), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f);
            miEngine.setColor(255,(int)(55+200*Math.random()),(int)(55+200*Math.random()),(int)(55+200*Math.random()));
            miEngine.setText((int) juegoX(18));
            miEngine.setTextAlign(5);
            miEngine.drawText(mensajeError, (int) juegoX(240), (int) juegoY(250));

        }


    }





    /**
     * duracion is in logic steps, so 120 is about 2 seconds.
     */
    void mensajeError(String texto, int duracion) {
        mensajeError = texto;
        mensajeErrorTiempo=duracion;
   }

    /**
     * Runs as many 17 ms steps as the clock has passed, then draws once. Traced: with lastTime
     * 1000 and the clock at 1040, it runs steps ending at 1017, 1034 and 1051. lastTime is then 11
     * ms ahead, so the next call first waits in the loop below.
     */
    public void processGame() {

        long l=0;
        // Busy-waits until the clock reaches lastTime, which caps the frame rate at the step rate.
        do { l= miEngine.currentTime(); } while (l<lastTime);
        // After a stall longer than 200 ms, only the last 200 ms are replayed, about 12 steps, so
        // the game slows down rather than racing ahead.
        if (l>lastTime+200) { lastTime=l-200; }

        do {
            lastTime += MILISEGUNDOS_POR_CICLO;
            fisica();
        } while (l > lastTime);

        pintar();

    }

    /**
     * Saves the four menu settings under the keys initGame reads.
     */
    public void finishGame() {

        miEngine.guardarAjuste(1,sonidoFX);
        miEngine.guardarAjuste(2,musicaFX);
        miEngine.guardarAjusteInt(3,crtFXint);
        miEngine.guardarAjusteInt(4,controlFXint);

    }

    /**
     * Euclidean distance; from (0,0) to (3,4) it gives 5. The collision code compares it against
     * summed radii.
     */
    double distancia(float xd1, float yd1, float xd2, float yd2) {
        float cuadradoX;
        float cuadradoY;
        cuadradoX = Math.abs(xd1 - xd2) * Math.abs(xd1 - xd2);
        cuadradoY = Math.abs(yd1 - yd2) * Math.abs(yd1 - yd2);
        return Math.sqrt(cuadradoX + cuadradoY);
    }

    /**
     * One pooled game element. Its fields take different meanings by supertipo and tipo, so a new
     * element type must also be handled in creaElemento, mueveElementos and pintaElementos.
     */
    private class Particula {

        int supertipo;
        int tipo;
        /**
         * True while the slot is in use. creaElemento takes the first slot where it is false.
         */
        boolean creado = false;
        /**
         * Marks enemy shots, types 11 and 12. They are not counted in totalEnemigos, cannot be hit
         * by hero shots, and are not destroyed when they hit a hero.
         */
        boolean esbala;
        /**
         * Lifetime in steps for explosions and floating scores. It is also the divisor for
         * explosion frame and fade, so it must be above 0 for FX type 1.
         */
        int maxtiempo;
        float x, y;
        float xInicio,yInicio;
        /**
         * Per-type parameters. For aliens 1-6, i1 grows the size, i2 is the heading in degrees,
         * and i3 the turn direction. For asteroids, i1 is first a negative delay and then the
         * size, and i2 and i3 the velocity. For types 9-10, i1 is the dive phase, i2 the arc angle
         * and i3 the swing direction. For enemy shots, i1 and i2 are the velocity. For explosions,
         * i1 and i2 are the first and last frame and i3 the scale in percent. For scores, i1 is
         * the points; for stars, i2 is the speed and i3 the frame.
         */
        int i1, i2, i3, i4;
        int grafico;

        /**
         * Second collision point, yColi units below y, tested with the same radius as y. Divers
         * raise it to 34 while diving.
         */
        float yColi; //Coli
        /**
         * Collision radius. creaElemento resets it to 10 and then sets it per type; growing aliens
         * derive it from i1 each step.
         */
        float sizeColi;
        boolean impactado;

        int tiempo; //en frames, para moverse de unas imagenes a otras.
        /**
         * Hits still needed. Every wave creates aliens with vida 1.
         */
        int vida;

    }

    /**
     * One ship of the stack. All playing heroes share xHeroe; only y, the two shots and the
     * collision shape are kept per hero.
     */
    private class Heroe {

        int tipo;
        int estado;
        float dy, y;
        float xd1, yd1, xd2, yd2;
        /**
         * Mark the two shot slots as live. Their positions are xd1/yd1 and xd2/yd2.
         */
        boolean ad1, ad2;

        float sizeColi1,sizeColi2,xColi,yColi;

    }

    /**
     * Takes the first free pool slot and resets every field. It stores the arguments, picks the
     * sprite and collision radius from supertipo and tipo, and returns the slot index, or -1 when
     * all 250 are in use. Being static, it uses only static state.
     */
    public static int creaElemento(int supertipo, int tipo, int vida, int maxtiempo, float x, float y, int i1, int i2, int i3, int i4) {
        int i;
        for (i = 0; i < MAXIMO_ELEMENTOS; i++) {
            Particula p = elemento[i];
            if (p.creado == true) {
                continue;
            }
            p.supertipo = supertipo;
            p.tipo = tipo;
            p.esbala = false;
            p.impactado = false;
            p.tiempo = 0;
            p.maxtiempo = maxtiempo;
            p.vida = vida;
            p.x = x;
            p.y = y;
            p.xInicio=x;
            p.yInicio=y;
            p.i1 = i1;
            p.i2 = i2;
            p.i3 = i3;
            p.i4 = i4;

            // Defaults for types not matched below. Most alien types start with radius 1 and grow
            // it in mueveElementos.
            p.sizeColi = 10;
            p.yColi = 1;
            switch (p.supertipo) {
                case SUPERTIPO_ALIEN:
                    p.grafico = Grafico_enemigos;
                    if (p.tipo == 1 || p.tipo == 2) {
                        p.grafico = Grafico_enemigos + (tipo + 1);p.sizeColi=1;
                    }

                    if (p.tipo == 3 || p.tipo == 4) {
                        p.grafico = Grafico_enemigos + (tipo - 3);p.sizeColi=1;
                    }
                    if (p.tipo == 5 || p.tipo == 6) {
                        p.grafico = Grafico_enemigos + (tipo - 1);p.sizeColi=1;
                    }
                    if (p.tipo == 7 || p.tipo == 8) { //asteroides
                        p.grafico = Grafico_enemigos + 10; if (p.tipo == 8) p.grafico = Grafico_enemigos + 16;p.sizeColi=1;
                    }
                    if (p.tipo == 9 || p.tipo == 10) {
                        p.grafico = Grafico_enemigos + 6; if (p.tipo == 10) p.grafico = Grafico_enemigos + 8;p.sizeColi=10;
                    }
                    // Types 11 and 12 are enemy shots: flagged esbala, drawn with shot sprites 7
                    // and 8, with radius 2.
                    if (tipo == 11) { //bala.
                        p.esbala = true;
                        p.grafico = Grafico_disparos + 1;
                        p.sizeColi = 2;
                    }
                    if (tipo == 12) { //bala
                        p.esbala = true;
                        p.grafico = Grafico_disparos + 2;
                        p.sizeColi =2;
                    }
                    break;
                case SUPERTIPO_FX:
                    // An explosion starts at its first frame, i1. A star's sprite is slot 52 plus
                    // i3.
                    if (p.tipo == 1) { p.grafico = p.i1; } //Queremos el grafico
                    if (p.tipo == 10) { p.grafico = Grafico_estrellas+p.i3; } //Estrellas
                    break;
            }
            p.creado = true;
            return i;
        }
        return -1;
    }

    /**
     * Advances every live element by one step and recounts the enemies.
     */
    void mueveElementos() {

        int var_aux;

        totalEnemigos = 0;

        for (int i = 0; i < MAXIMO_ELEMENTOS; i++) {
            Particula p = elemento[i];
            if (p.creado == true) {
                p.tiempo++;
                switch (p.supertipo) {
                    case SUPERTIPO_ALIEN: {

                        if (p.esbala == false) totalEnemigos++;

                        // Types 1 and 2 first grow: i1 rises by 1 every other step to 55, taking
                        // 110 steps, while the alien drifts down 0.5 per step. The radius is i1/4
                        // in whole numbers, 13 when grown.
                        if (p.tipo == 1 || p.tipo == 2) {
                            p.sizeColi = p.i1 / 4;

                            if (p.i1 < 55 ) {
                                if (contadorCiclos%2==0) p.i1++;
                                p.i2 = 0;
                                p.y += 0.5f;
                            }
                            else {

                                // Speed is nivel/10+4, capped at 6: 4 on stages 0-9 and 6 from
                                // stage 20. The heading turns by i3×speed degrees per step and
                                // wraps into 0-360. The alien moves along it, plus a downward
                                // drift of 0.15×speed.
                                var_aux = nivel/10+4; if (var_aux>6) var_aux=6;
                                p.i2+=p.i3*var_aux;
                                if (p.i2>360) { p.i2-=360; };if (p.i2<0) { p.i2+=360; };
                                // Every 50 steps of the alien's life, once the screen is 200 steps
                                // old, the turn direction flips with chance 0.07×speed, which is
                                // 0.28 at speed 4.
                                if (p.tiempo%50==0 && contadorCiclos>200) if (Math.random()<(0.07f*var_aux)) p.i3=-p.i3;	//Para que no se pegue contra ti.
                                p.x+=Math.sin(Math.toRadians(p.i2))*var_aux;
                                p.y+=Math.cos(Math.toRadians(p.i2))*var_aux;
                                p.y+=(var_aux*0.15f);

                                // Leaving either side wraps across 500 units. Past y 600, the
                                // alien shrinks to nothing and restarts from its spawn point,
                                // growing again.
                                if (p.x<-10) { p.x+=500; };if (p.x>490) { p.x-=500; };
                                if (p.y<-15) { p.y+=2; };if (p.y>600) { p.i1= 0; p.sizeColi = 1; p.x=p.xInicio; p.y=p.yInicio; }
                                //Volver al punto de salida.

                            }

                        }


                        // Types 3 and 4 grow every third step to 50, with radius i1/5 and speed
                        // nivel/10+3 capped at 6. They move on an ellipse: 0.75×speed sideways and
                        // 1.25×speed vertically.
                        if (p.tipo == 3 || p.tipo == 4) {
                            p.sizeColi = p.i1 / 5;

                            if (p.i1 < 50 ) { if (contadorCiclos%3==0) p.i1++; }
                            var_aux = nivel/10+3; if (var_aux>6) var_aux=6;
                            p.i2+=p.i3*var_aux;
                            if (p.i2>360) { p.i2-=360; };if (p.i2<0) { p.i2+=360; };
                            if (p.tiempo%35==0 && contadorCiclos>100) if (Math.random()<(0.05f*var_aux)) p.i3=-p.i3;	//Para que no se pegue contra ti.


                            p.x+=Math.sin(Math.toRadians(p.i2))*var_aux*0.75f;
                            p.y+=Math.cos(Math.toRadians(p.i2))*var_aux*1.25f;
                            p.y+=(var_aux*0.15f);

                            if (p.x<-10) { p.x+=500; };if (p.x>490) { p.x-=500; };
                            if (p.y<-15) { p.y+=2; };if (p.y>600) { p.i1= 0; p.sizeColi = 1; p.x=p.xInicio; p.y=p.yInicio; }
                            //Volver al punto de salida.

                        }


                        if (p.tipo == 5 || p.tipo == 6) {
                            p.sizeColi = p.i1 / 4;

                            if (p.i1 < 50 ) { p.i1++; }
                            var_aux = nivel/10+4; if (var_aux>7) var_aux=7;
                            // Types 5 and 6 turn at half rate. With integer division, speed 5 and
                            // i3 of 1 give 2 degrees per step.
                            p.i2+=p.i3*var_aux/2;
                            if (p.i2>360) { p.i2-=360; };if (p.i2<0) { p.i2+=360; };
                            if (p.tiempo%35==0 && contadorCiclos>100) if (Math.random()<(0.05f*var_aux)) p.i3=-p.i3;	//Para que no se pegue contra ti.


                            p.x+=Math.sin(Math.toRadians(p.i2))*var_aux;
                            p.y+=Math.cos(Math.toRadians(p.i2))*var_aux;
                            p.y+=(var_aux*0.15f);

                            if (p.x<-10) { p.x+=500; };if (p.x>490) { p.x-=500; };
                            if (p.y<-15) { p.y+=2; };if (p.y>600) { p.i1= 0; p.sizeColi = 1; p.x=p.xInicio; p.y=p.yInicio; }
                            //Volver al punto de salida.

                        }
                        if (p.tipo == 7 || p.tipo == 8) { //ASTEROIDES
                            //p.i1 = velocidadadicional.

                            if (p.i1 < 1) {
                                // Counts the delay up. When it reaches 1, the asteroid jumps 1000
                                // units down, from -800 to 200, and plays sonidoLaser3.
                                p.i1++;
                                if (p.i1==1) {
                                p.y+=(20*50);
                                sonidoLaser3();
                                }
                            }
                            else {

                                // i1 grows by the speed up to 150, and the radius is i1/3, at most
                                // 50. Speed is (nivel+10)/20+2, capped at 5: 2 for stages 0-9 and
                                // 3 for 10-29.
                                p.sizeColi = p.i1 / 3;
                                var_aux = (nivel+10)/20 + 2; if (var_aux>5) var_aux=5;
                                if (p.i1<150) {
                                    p.i1+=var_aux;
                                    if (p.i1>150) { p.i1=150; }

                                }

                                // Moves in a straight line and is removed below y 700.
                                p.x += p.i2*var_aux;
                                p.y += p.i3*var_aux;
                                if (p.y > 700) { p.creado = false; }

                            }


                        }
                        // Divers have three phases. Phase 0 swings along an arc, reversing when i2
                        // leaves 0-180. Phase 1 dives, and phase 2 returns from the top to the
                        // spawn point.
                        if (p.tipo == 9 || p.tipo == 10) {
                            var_aux = nivel/10+3; if (var_aux>6) var_aux=6;
                            if (p.i1 == 0) {
                                p.i2 += p.i3 * var_aux;
                                if (p.i2 < 0 || p.i2 > 180) {
                                    p.i3 = -p.i3;
                                }
                                p.x += 2 * Math.sin(Math.toRadians(p.i2)) * var_aux * p.i3;
                                p.y += (Math.cos(Math.toRadians(p.i2)) * var_aux * p.i3);
                                // Every 10 steps, once the screen is older than 150-2×nivel steps,
                                // a diver within 40 units sideways of the ship dives with chance
                                // 0.3. The reach widens to 50 when hero 1 plays and to 60 when
                                // hero 2 plays. Diving swaps to the next sprite and moves the
                                // second hit point 34 down.
                                if ( (contadorCiclos%10)==0 ) {
                                    int maximaDistancia = 40;
                                    if (heroe[1].estado == HEROE_JUGANDO) {
                                        maximaDistancia = 50;
                                    }
                                    if (heroe[2].estado == HEROE_JUGANDO) {
                                        maximaDistancia = 60;
                                    }

                                    if (    ( contadorCiclos > (150-nivel*2) ) && (Math.abs(xHeroe - p.x)<maximaDistancia) && Math.random()<0.3) { p.i1 = 1; p.grafico++; p.yColi=34; sonidoMisil(); };
                                }

                            } else if (p.i1 == 1) {
                                // Dives at 3×speed, so 9 units per step at speed 3. Past y 600, it
                                // reappears at y -50 above its spawn x with its normal sprite.
                                p.y +=3*var_aux; if (p.y>600) { p.i1=2; p.x=p.xInicio; p.y=-50; p.grafico--; p.yColi=1;}
                            } else if (p.i1 == 2) {
                                // Comes down at 2×speed, and once below its spawn point it snaps
                                // back to it in phase 0.
                                p.y +=2*var_aux; if (p.y>p.yInicio) { p.i1=0; p.x=p.xInicio; p.y=p.yInicio; }
                            }

                            if (p.x < -10) {
                                p.x += 500;
                            }
                            if (p.x > 490) {
                                p.x -= 500;
                            }

                        }

                        if (p.tipo == 11 || p.tipo==12) {  //SU BALA
                            // Enemy shots fly at a constant velocity of (i1, i2).
                            p.x+=p.i1;p.y+=p.i2;
                            if (p.x<-10 || p.y<-10 || p.x>490 || p.y>810) {p.creado=false; } //Mata las balas cuando salen de pantalla.
                        }
                        break;

                    } //Fin SUPERTIPO_ALIEN

                    case SUPERTIPO_FX: {
                        if (p.tipo == 1) { //Enemigo explotando
                            var_aux=p.tiempo;
                            // Maps elapsed time to a frame between i1 and i2. With frames 9-14 and
                            // maxtiempo 50, step 25 gives 25×6/50 = 3, which is frame 12. The
                            // clamp holds the last frame until the element is removed.
                            var_aux=(var_aux*(p.i2-p.i1+1))/p.maxtiempo;
                            if (var_aux<0) { var_aux=0; }
                            if (var_aux>(p.i2-p.i1)) { var_aux=(p.i2-p.i1); }
                            p.grafico=p.i1+var_aux;
                            if ( p.tiempo>p.maxtiempo) { p.creado=false; }
                        }
                        else if (p.tipo == 2) { //Puntuaciones
                            // A floating score rises 0.2 units per step until its lifetime ends.
                            p.y-=0.2f;
                            if ( p.tiempo>p.maxtiempo) { p.creado=false; }
                        }
                        else if (p.tipo == 10) { //ESTRELLAS
                            // Stars scroll down by their speed and wrap to the top.
                            p.y+=(p.i2);
                            if (p.y>ALTO_JUEGO) { p.y-=ALTO_JUEGO; }
                        }

                    break;
                    }     //Fin SUPERTIPO_FX
                }             //Fin Case dual








            }

        }

        // Enemy shots do not keep the stage open; only the non-shot aliens counted above do.
        if (esDocking==false && totalEnemigos==0 && contadorCiclos>100 && finDeNivel==0 && finDePartida==0) {
            finDeNivel = 1;
        }


    }

   /**
    * impactado flags a one-frame hit flash, which is cleared in pintaElementos.
    */
   void impactoEnemigo(Particula p) {

       // Called once per hit; the element is freed only when vida reaches 0.
       p.impactado = true;
       p.vida--;
       if (p.vida <= 0) {
           // Points are 150 plus 50 per ten stages, capped at 250, then 50 more on odd stages,
           // doubled for types 7 and 8. At nivel 7 an asteroid gives (150+50)×2 = 400; at nivel 35
           // an alien gives 250+50 = 300.
           int puntuacion = 150 + (nivel/10)*50;
           if (puntuacion>250) { puntuacion=250; }
           if (nivel%2==1) { puntuacion+=50; }

           if (p.tipo == 7 || p.tipo == 8) {puntuacion*=2;}
           if (p.tipo >= 7 && p.tipo <= 8) {
               sonidoExplo1();

               // Types 7 and 8 explode with their own frames: type 7 uses slots 41-45 and type 8
               // uses 47-51. The scale is twice their size in percent, so a fully grown one is
               // drawn at 300%.
               int numeroGrafico = 6;if (p.tipo%2!=0) { numeroGrafico=0; }
               creaElemento(SUPERTIPO_FX, 1, 0, 40, p.x, p.y, numeroGrafico + 41, numeroGrafico + 45, p.i1 * 2, 0);

           } else   if (p.tipo >= 1 && p.tipo <= 10) {
               sonidoExplo1();

               // Other aliens use frames 15-20 for odd types and 21-26 for even types, at normal
               // scale.
               int numeroGrafico = 6;if (p.tipo%2!=0) { numeroGrafico=0; }
               creaElemento(SUPERTIPO_FX, 1, 0, 40, p.x, p.y, numeroGrafico + 15, numeroGrafico + 20, 100, 0);
           }

           // Adds a floating score with 100 steps of life where the alien was, then frees the
           // slot.
           creaElemento(SUPERTIPO_FX, 2, 0, 100, p.x, p.y, puntuacion, 0, 0, 0);
           score+=puntuacion;
           p.creado = false;
       }
   }


   void colisionBalaElementos() {
       int i,j,k;

       for (i = 0; i < MAXIMO_ELEMENTOS; i++) {

           Particula p = elemento[i];

           // Only live, non-shot aliens can be hit. A shot is spent on its first hit, and an alien
           // freed by one shot is not hit again by another shot in the same tick.
           if (p.creado == false || p.esbala || p.supertipo != SUPERTIPO_ALIEN ) { continue; }

           // The hit distance is the shot radius plus the alien's radius, e.g. 6 + 13 = 19 for a
           // grown type 1 alien. Both the alien's y and its second point y+yColi are tested.
           float v = balaColi+p.sizeColi;

           for (j = 0; j < MAXIMO_HEROES; j++) {
               Heroe h = heroe[j];
               if (h.ad1 == true && p.creado) {
                   k=0;
                   if ( (float)distancia(h.xd1, h.yd1, p.x, p.y) < v) k=1;
                   if ( (float)distancia(h.xd1, h.yd1, p.x, p.y+p.yColi) < v) k=1;
                   if (k==1) { h.ad1 = false;  sonidoHit(); impactoEnemigo(p); }
               }
               if (h.ad2 == true && p.creado) {
                   k=0;
                   if ( (float)distancia(h.xd2, h.yd2, p.x, p.y) < v) k=1;
                   if ( (float)distancia(h.xd2, h.yd2, p.x, p.y+p.yColi) < v) k=1;
                   if (k==1) { h.ad2 = false; sonidoHit();  impactoEnemigo(p); }
               }
               }
       }
   }

    /**
     * Spawns one, two or three explosions to match the ship's width, all on frames 9-14, then
     * marks the hero destroyed.
     */
    void mataHeroe(Heroe h) {

        if (h.tipo == 0) { creaElemento(SUPERTIPO_FX, 1, 0, 50, xHeroe, h.y - 10, 9, 9 + 5, 100, 0); }
        if (h.tipo == 1) { creaElemento(SUPERTIPO_FX, 1, 0, 55, xHeroe - 12, h.y - 10, 9, 9 + 5, 100, 0); creaElemento(SUPERTIPO_FX, 1, 0, 55, xHeroe + 12, h.y - 10, 9, 9 + 5, 100, 0); }
        if (h.tipo == 2) { creaElemento(SUPERTIPO_FX, 1, 0, 65, xHeroe    , h.y - 15, 9, 9 + 5, 120, 0); creaElemento(SUPERTIPO_FX, 1, 0, 55, xHeroe - 25, h.y - 15, 9, 9 + 5, 90, 0); creaElemento(SUPERTIPO_FX, 1, 0, 55, xHeroe + 25, h.y - 15, 9, 9 + 5, 90, 0); }
        h.estado = HEROE_DESTRUIDO;sonidoExplo2();

    }

    /**
     * Tests every alien and enemy shot against each playing hero's three hit points. A hit sets
     * inmunidad to 320, so at most one hero is lost per step.
     */
    void colisionHeroeElementos() {
    //Matar heroes
        if (finDeNivel!=0 || finDePartida!=0) {  return; }

        int i, j, k;

        for (i = 0; i < MAXIMO_ELEMENTOS; i++) {

            Particula p = elemento[i];

            if (p.creado == false || p.supertipo != SUPERTIPO_ALIEN) { continue; }


            for (j = 0; j < MAXIMO_HEROES; j++) {
                Heroe h = heroe[j];
                if (h.estado == HEROE_JUGANDO && inmunidad == 0) {

                    // v is the radius for the centre point and v2 for the side points. Each point
                    // is checked against the element's y and against its second point.
                    float v = h.sizeColi1 + p.sizeColi;
                    float v2 = h.sizeColi2;
                    v2= v2+p.sizeColi;
                    k=0;
                    if ( (float)distancia(xHeroe, h.y+h.yColi, p.x, p.y) < v) k=1;
                    if ( (float)distancia(xHeroe-h.xColi, h.y+h.yColi, p.x, p.y) < v2) k=1;
                    if ( (float)distancia(xHeroe+h.xColi, h.y+h.yColi, p.x, p.y) < v2) k=1;
                    if ( (float)distancia(xHeroe, h.y+h.yColi, p.x, p.y+p.yColi) < v) k=1;
                    if ( (float)distancia(xHeroe-h.xColi, h.y+h.yColi, p.x, p.y+p.yColi) < v2) k=1;
                    if ( (float)distancia(xHeroe+h.xColi, h.y+h.yColi, p.x, p.y+p.yColi) < v2) k=1;
                    if (k==1) {
                        mataHeroe(h); //PRINCIPAL
                        // Also protects the replacement hero, which creaHeroe gives the same 320.
                        inmunidad = 320;
                        if (p.esbala==false) { impactoEnemigo(p); } //Si no era una bala, el enemigo tambien recibe el impacto.
                        // The game ends only when all three heroes are destroyed. Otherwise, if no
                        // hero is left playing, a hero still in reserve takes over through
                        // creaHeroe, with the entry animation.
                        if (cuantosHeroes(HEROE_DESTRUIDO) == MAXIMO_HEROES) {
                            finDePartida = 1;
                            miEngine.stopMusic();
                            sonidoGameOver();
                        } else if (cuantosHeroes(HEROE_JUGANDO) == 0) {
                            k = primerHeroe(HEROE_RESERVA);
                            if (k != -1) { //Si existe creamos 1 heroe
                                creaHeroe(k);
                            }
                        }
                    }
                }
            }
        }
    }


/**
 * Draws all live elements in slot order, so the stars, created first each stage, end up behind
 * later elements. Alpha and colour filter are reset after each element.
 */
void pintaElementos() {
    int i;
    float z;
    miEngine.setAlpha(255);
    for (i = 0; i < MAXIMO_ELEMENTOS; i++) {
        Particula p = elemento[i];
        if (p.creado) {
            switch (p.supertipo) {
                case SUPERTIPO_FX: {
                    if (p.tipo==1) { //Enemigo explotando
                        // Fades out linearly over the explosion's life: with maxtiempo 40, step 20
                        // gives alpha 128. The scale is i3 percent of 0.35.
                        int alpha= 255 - (p.tiempo*255/p.maxtiempo);
                        if (alpha<0) alpha=0; else if (alpha>255) alpha=255;
                        miEngine.setAlpha(alpha);
                        z=(p.i3)*0.01f;
                        miEngine.draw3DSpriteComplex(p.grafico, (int) juegoX(p.x) , (int) juegoY(p.y) ,0 ,0, p.i4, rANCHO_JUEGO*0.35f*z,rALTO_JUEGO*0.35f*z,0.5f,0.5f);

                        miEngine.setAlpha(255);
                    }
                    else if (p.tipo == 2) { //Puntuaciones
                        // Stays fully opaque until fewer than 37 steps remain, then fades by 7 per
                        // step. Scores over 1000 use bigger text.
                        int alpha= (((p.maxtiempo-p.tiempo)*7));
                        if (alpha>255) alpha=255; else if (alpha<0) alpha=0;
                        miEngine.setText((int) juegoX(20));
                        if (p.i1>1000) { miEngine.setText((int) juegoX(30)); }
                        miEngine.setTextAlign(5);
                        miEngine.setColor(alpha, 255, 20, 20);
                        miEngine.drawText(" "+p.i1+" ", (int) juegoX(p.x), (int) juegoY(p.y));
                    }
                    else if (p.tipo == 10) { //Estrella
                        // Stars twinkle with alpha 90-164, offset by slot so they do not all pulse
                        // together.
                        miEngine.setAlpha((90+(((contadorCiclos+i)*2)%75)));
                        miEngine.draw3DSpriteFast(p.grafico,(int)juegoX(p.x), (int)juegoY(p.y), rANCHO_JUEGO*0.70f, rALTO_JUEGO*0.70f, 0.5f,0.5f);
                        miEngine.setAlpha(255);

                    }
                    else
                    {
                        miEngine.draw3DSpriteFast(p.grafico,(int)juegoX(p.x), (int)juegoY(p.y), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f,0.5f);
                    }


                } break; //Fin SUPERTIPO_FX

                case SUPERTIPO_ALIEN: {
                    if (p.impactado) {
                        // Hit flash: the sprite is drawn tinted for the one frame where impactado
                        // is set.
                        miEngine.setColorFilterMulAdd(0xffffffff,0x00ffffff);
                    }

                    if (p.tipo==1 || p.tipo==2 ) {
                        // Size scales with i1 and reaches 0.35 when grown at 55. The extra
                        // (i%2)×180 turns odd slots around.
                        float escala=p.i1*0.35f/55;
                        miEngine.draw3DSpriteComplex(p.grafico, (int) juegoX(p.x) , (int) juegoY(p.y) ,0 ,0, p.i2+90+(i%2)*180,rANCHO_JUEGO*escala,rALTO_JUEGO*escala,0.70f,0.5f);
                    }

                    if ( (p.tipo==3 || p.tipo==4) ) {
                        float escala=p.i1*0.35f/50;
                        miEngine.draw3DSpriteComplex(p.grafico, (int) juegoX(p.x) , (int) juegoY(p.y) ,0 ,0, p.i2,rANCHO_JUEGO*escala,rALTO_JUEGO*escala,0.5f,0.5f);
                    }

                    if ( (p.tipo==5 ||  p.tipo==6) ) {
                        float escala=p.i1*0.35f/50;
                        miEngine.draw3DSpriteComplex(p.grafico, (int) juegoX(p.x) , (int) juegoY(p.y) ,0 ,0, p.i2,rANCHO_JUEGO*escala,rALTO_JUEGO*escala,0.5f,0.4f);
                    }

                    if ( (p.tipo==7 || p.tipo==8) ) {
                        float escala=p.i1*0.35f/50;
                        // A minimum scale of 0.1 keeps small asteroids visible while i1 is still
                        // low.
                        if (escala<0.1f) escala=0.1f;
                        miEngine.draw3DSpriteComplex(p.grafico, (int) juegoX(p.x) , (int) juegoY(p.y) ,0 ,0, 0,rANCHO_JUEGO*escala,rALTO_JUEGO*escala,0.5f,0.5f);
                    }

                    if ( (p.tipo==9 || p.tipo==10) ) {
                        miEngine.draw3DSpriteComplex(p.grafico, (int) juegoX(p.x) , (int) juegoY(p.y) ,0 ,0, 0,rANCHO_JUEGO*0.35f,rALTO_JUEGO*0.35f,0.5f,0.2f);
                    }

                    if ( (p.tipo==11 || p.tipo==12) ) {
                        miEngine.setAlpha((200+(((contadorCiclos+i)*10)%55)));
                        miEngine.draw3DSpriteComplex(p.grafico, (int) juegoX(p.x) , (int) juegoY(p.y) , 0,0, 0 ,rANCHO_JUEGO*0.35f,rALTO_JUEGO*0.35f,0.5f,0.5f);
                        miEngine.setAlpha(255);
                    }

                    miEngine.resetColorFilterMulAdd();
                } break; //Fin SUPERTIPO_ALIEN

            }                 //Fin Case dual

            // Cleared after drawing, so a hit set in any of the steps since the last frame still
            // flashes once.
            p.impactado = false;
            miEngine.resetColorFilterMulAdd();
            miEngine.setAlpha(255);
        }
    }

}


    public void despuesDeFinishGame() {
        // The app is closing: the sound players made on first use are released.
        for (MediaPlayer mp : new MediaPlayer[] {mp1, mp2, mp3, mp4, mp5, mp6, mp7, mp8, mp9, mp10, mp11, mp12, mp13, mp14, mp15}) {
            if (mp != null) { mp.release(); }
        }
    }

    /**
     * Requests from onTouch, applied and cleared at the end of fisica.
     */
    public static volatile boolean ordenIrMenu1=false,ordenIrJugando=false,ordenIrSubNivel=false;

    static volatile int ultimoArrastreX=0,ultimoArrastreY=0;

    /**
     * Turns touches into state. In the menu, presses hit fixed button zones. In play, any pointer
     * within 120 units of PADX steers by side, and any other pointer fires.
     */
    public boolean onTouch(MotionEvent event) {


        int i,eventaction;
        int x, y; //Recoger coordenadas pantalla

        // Masking strips the pointer index bits, so multi-finger downs and ups match the plain
        // action constants.
        eventaction = (event.getAction() & MotionEvent.ACTION_MASK); //para multitouch

        i = event.getActionIndex();

        x = (int) (event.getX(i));
        y = (int) (event.getY(i));

        if (eventaction == MotionEvent.ACTION_CANCEL) {
            ultimoArrastreX=x;
            ultimoArrastreY=y;
            return true;
        }
        // The last finger lifting releases all inputs.
        if (eventaction == MotionEvent.ACTION_UP) {
            ultimoArrastreX=x;
            ultimoArrastreY=y;
            irIzq = false;irDer = false;irArr = false;irAba = false;irDis = false;
            return true;
        }

        // A finger lifting while others stay down releases only what that finger was pressing: its
        // side of the pad, or fire.
        if (eventaction == MotionEvent.ACTION_POINTER_UP) {
            if (x>=(int)juegoX(PADX-120) && x<=(int)juegoX(PADX+120)) { //Mover pad
                i=x-(int) juegoX(PADX);y=y-(int)juegoY(PADY);
                if (i>0) {
                irDer = false;
                } else {
                 irIzq = false;
                 }
            }
            else { irDis=false; }
            return true;
        }

        // On a move, all pad directions are cleared once and rebuilt from every pointer still in
        // the pad band, so sliding across PADX switches direction. Actions other than move fall
        // through and return false.
        if (eventaction != MotionEvent.ACTION_DOWN && eventaction != MotionEvent.ACTION_POINTER_DOWN) {
            if (eventaction == MotionEvent.ACTION_MOVE) {

                ultimoArrastreX=x;
                ultimoArrastreY=y;

                boolean apagado = false;

                for (int j = 0; j < event.getPointerCount(); j++) {
                    x = (int) (event.getX(j));y = (int) (event.getY(j));
                    if (x>=(int)juegoX(PADX-120) && x<=(int)juegoX(PADX+120)) { //Mover pad
                    if (apagado==false) { irIzq = false;irDer = false;irArr = false;irAba = false;apagado=true; }
                        i=x-(int) juegoX(PADX);y=y-(int)juegoY(PADY);
                        if (i>0) {
                            irDer = true;
                        } else {
                        irIzq = true;
                        }
                    }
                    else { irDis=true; }
                }

                return true;
            }
            return false;
        }

 //Press!
        ultimoArrastreX=x;
        ultimoArrastreY=y;

        // Menu zones are in virtual units. The right column is x 350-480: policy page at y
        // 510-590, sign-in at 110-190, leaderboard at 190-270. The settings are at x 0-130, y
        // 110-190, 190-270, 270-350 and 350-430, matching where pintarMenu1 draws them.
        if (estadoJuego == EstadoJuegoMenu1) {


            if (x>(int)juegoX(350) && x<(int)juegoX(480) && y>(int)juegoY(510) && y<(int)juegoY(590)) {
                // Opens the policy page through an ACTION_VIEW intent.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://games.example/privacy-policy.html"));
                miEngine.startActivity(browserIntent);
            }



            if (googleGames) {
                if (x>(int)juegoX(350) && x<(int)juegoX(480) && y>juegoY(110) && y<(int)juegoY(190)) {
                    if (miEngine.mGoogleApiClient!=null) {
                        if (miEngine.mGoogleApiClient.isConnected()) {
                            miEngine.signOutclicked();
                        } else {
                            miEngine.signInClicked();
                        }
                    }
                }

                if (x>(int)juegoX(350) && x<(int)juegoX(480) && y>(int)juegoY(190) && y<(int)juegoY(270)) {
                    miEngine.recordsGoogleGames();
                }

            }

            if (x>0 && x<(int)juegoX(130) && y>(int)juegoY(110) && y<(int)juegoY(190)) { //Sonido
                sonidoFX=!sonidoFX;
                if (sonidoFX==true)  mensajeError("Sound Settings ON",40);
                   else mensajeError("Sound Settings OFF",40);
            }

            if (x>0 && x<(int)juegoX(130) && y>(int)juegoY(190) && y<(int)juegoY(270)) { //Musica
                musicaFX=!musicaFX;
                controlMusica();
                if (musicaFX==true)  mensajeError("Music Settings ON",40);
                else mensajeError("Music Settings OFF",40);
            }

            if (x>0 && x<(int)juegoX(130) && y>(int)juegoY(270) && y<(int)juegoY(350)) { //Monitor CRT

                // Cycles 0, 1, 2 and back to 0; finishGame saves the value.
                crtFXint=crtFXint+1;
                if (crtFXint>2) crtFXint=0;

                if (crtFXint==0)  mensajeError("CRT Monitor OFF",80);
                else if (crtFXint==1) mensajeError("CRT Monitor ON",80);
                else mensajeError("CRT+ Monitor ON",80);



            }

            if (x>0 && x<(int)juegoX(130) && y>(int)juegoY(350) && y<(int)juegoY(430)) { //Mando

                // Cycles the four pad modes. PADX itself changes only when irJugando runs.
                controlFXint=controlFXint+1;
                if (controlFXint>3) controlFXint=0;

                if (controlFXint==0)  mensajeError("Left Pad",40);
                if (controlFXint==1)  mensajeError("Right Pad",40);
                if (controlFXint==2)  mensajeError("Left Auto",40);
                if (controlFXint==3)  mensajeError("Right Auto",40);

            }


            // Any press in the bottom 100 rows starts a run through the order flag.
            if (y > (int) juegoY(ALTO_JUEGO - 100)) {
                ordenIrJugando=true;
            }


        }
        else if (estadoJuego == EstadoJuegoJugando) {  //JUGANDO

            // The bottom strip continues only after 50 end steps. After a normal stage, nivel
            // advances; after a successful docking, the waiting hero joins play. A docking stage
            // keeps nivel, so the same stage number follows it.
            if (y > juegoY(700)) {
                if (finDePartida>50 || finDeNivel>50) {
                    if (finDePartida==0) {
                        if (esDocking) {
                            if (exitoDocking) {  heroe[n2Docking].estado=HEROE_JUGANDO; } }
                        else {  nivel++;  }
                        ordenIrSubNivel=true;
                    } else {
                        // After game over, the menu transition checks the score against the high
                        // score and saves it.
                        ordenIrMenu1=true;
                        gestionAnuncios(false);

                    }




                }
            }

            // The pad band tests only x, so a press at any height counts, including in the bottom
            // strip.
            if ( x>=(int)juegoX(PADX-120) && x<=(int)juegoX(PADX+120)) { //Mover pad
                i=x-(int) juegoX(PADX);y=y-(int)juegoY(PADY);
                if (i>0) {
                    irDer = true;
                }else {
                irIzq = true;
                }
            }
            else { irDis=true; }

        }

        return true;
    }

    /**
     * Trackball events are consumed with no effect.
     */
    public boolean onTrackball(MotionEvent event) {
        return true;
    }

    /**
     * Each sonido method returns at once when sound is off, creates its player on first use, and
     * starts it at a fixed volume. This one plays for every hero shot.
     */
    void sonidoLaser5() {
        if (sonidoFX==false) { return; }
        if (mp1 == null) { mp1 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.laser5); }
        mp1.setVolume(0.4f, 0.4f);
        mp1.start();
    }

    /**
     * Played when an alien is destroyed.
     */
    void sonidoExplo1() {
        if (sonidoFX==false) { return; }
        if (mp2 == null) { mp2 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.explosion1); }
        mp2.setVolume(0.9f, 0.9f);
        mp2.start();
    }

    /**
     * Played for each shot that hits an alien.
     */
    void sonidoHit() {
        if (sonidoFX==false) { return; }
        if (mp3 == null) { mp3 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.hit); }
        mp3.setVolume(0.4f, 0.4f);
        mp3.start();
    }

    /**
     * Played when irJugando starts a run.
     */
    void sonidoCredit() {
        if (sonidoFX==false) { return; }
        if (mp5 == null) { mp5 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.credit); }
        mp5.setVolume(0.8f, 0.8f);
        mp5.start();
    }

    /**
     * Played when an asteroid jumps onto the screen.
     */
    void sonidoLaser3() {
        if (sonidoFX==false) { return; }
        if (mp6 == null) { mp6 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.laser3); }
        mp6.setVolume(0.8f, 0.8f);
        mp6.start();
    }
    /**
     * Played when a diver starts its dive.
     */
    void sonidoMisil() {
        if (sonidoFX==false) { return; }
        if (mp7 == null) { mp7 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.misil1); }
        mp7.setVolume(0.7f, 0.7f);
        mp7.start();
    }
    /**
     * Played on a successful docking.
     */
    void sonidoExito() {
        if (sonidoFX==false) { return; }
        if (mp8 == null) { mp8 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.exito); }
        mp8.setVolume(0.9f, 0.9f);
        mp8.start();
    }
    /**
     * Played from mataHeroe when a hero is destroyed.
     */
    void sonidoExplo2() {
        if (sonidoFX==false) { return; }
        if (mp4 == null) { mp4 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.explosion2); }
        mp4.setVolume(0.9f, 0.9f);
        mp4.start();
    }
    /**
     * Played when the docking time runs out, when a docking crashes, and when the last hero is
     * lost.
     */
    void sonidoGameOver() {
        if (sonidoFX==false) { return; }
        if (mp9 == null) { mp9 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.gameover); }
        mp9.setVolume(0.6f, 0.6f);
        mp9.start();
    }
    /**
     * Played 20 steps into the end of a normal stage.
     */
    void sonidoLevelCompleted() {
        if (sonidoFX==false) { return; }
        if (mp10 == null) { mp10 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.levelcompleted); }
        mp10.setVolume(0.9f, 0.9f);
        mp10.start();
    }
    /**
     * Played when an extra hero is returned to reserve.
     */
    void sonidoPowerUp() {
        if (sonidoFX==false) { return; }
        if (mp11 == null) { mp11 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.powerup); }
        mp11.setVolume(0.9f, 0.9f);
        mp11.start();
    }

    /**
     * Wave sound for nivel%10 of 0-1, except on stage 0.
     */
    void sonidoWave1() {
        if (sonidoFX==false) { return; }
        if (mp12 == null) { mp12 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.alienwave1); }
        mp12.setVolume(0.4f, 0.4f);
        mp12.start();
    }

    /**
     * Wave sound for nivel%10 of 2-3.
     */
    void sonidoWave2() {
        if (sonidoFX==false) { return; }
        if (mp13 == null) { mp13 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.alienwave2); }
        mp13.setVolume(0.4f, 0.4f);
        mp13.start();
    }

    /**
     * Wave sound for nivel%10 of 4-5.
     */
    void sonidoWave3() {
        if (sonidoFX==false) { return; }
        if (mp14 == null) { mp14 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.alienwave3); }
        mp14.setVolume(0.4f, 0.4f);
        mp14.start();
    }

    /**
     * Played when irSubNivel starts a docking stage.
     */
    void sonidoDocking() {
        if (sonidoFX==false) { return; }
        if (mp15 == null) { mp15 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.docking); }
        mp15.setVolume(0.9f, 0.9f);
        mp15.start();
    }

}
