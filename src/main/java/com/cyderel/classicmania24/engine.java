/*
 * Runs the game as one Activity: a custom View builds the game object once its first size is
 * known, and each onDraw stores the canvas, runs one processGame step and invalidates itself to
 * ask for the next frame. The drawing helpers all draw on engineCanvas, so they work only while
 * processGame runs inside onDraw. Text and fills share the static MiColor paint, and sprites share
 * pincelSprites, so colour, size, alignment, alpha and filters carry over between calls until
 * changed. The lifecycle methods pause and resume the current track and tell the game to finish,
 * and settings and records go into one private preferences file.
 */
package com.cyderel.classicmania24;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * The Activity that runs game: one View that starts it once its size is known and runs one frame
 * per draw, plus the sprites, text, music, saved settings, Google Play Games and ads it calls.
 */
public class engine extends Activity {

    /**
     * Set once, in onSizeChanged, before the game is built, and static so the game can read them
     * without a reference to this Activity.
     */
    public static int AnchoDevice, AltoDevice; //Pantalla en pixeles
    /**
     * trValue scales a length by AltoDevice / 800, so on a 1600-pixel-high screen every virtual
     * unit becomes 2 pixels.
     */
    public static final int AltoVirtualScreenDefined = 800;
    /**
     * A single static paint, so a colour or text size set for one drawText call stays set for
     * every later text and fill until it is changed.
     */
    public static Paint MiColor = new Paint(); //Texto y rellenos
    /**
     * Written on the main thread by onResume and onPause; volatile makes the latest value visible
     * to any other thread that reads it.
     */
    public static volatile boolean AplicacionVisible = false;
    public static String ficheroTexto = "";

    private static final String LEADERBOARD_ID = "highscore";

    public Canvas engineCanvas;
    public GoogleApiClient mGoogleApiClient;
    /**
     * Set to true by the ad listener when a load finishes, and set back to false by
     * mostrarAnuncio.
     */
    public volatile boolean anuncioCargado = false;

    game miGame;
    InterstitialAd anuncio;
    SharedPreferences ajustes;

    /**
     * Slots are chosen by the caller; a slot outside 0 to 99 throws
     * ArrayIndexOutOfBoundsException.
     */
    Bitmap[] sprites = new Bitmap[100];
    Paint pincelSprites = new Paint(); //Alpha y filtro de color de los sprites
    Matrix matriz = new Matrix();

    /**
     * musicaSonando points into this array rather than holding its own player, so the loop in
     * onDestroy also releases it.
     */
    MediaPlayer[] musicas = new MediaPlayer[4];
    MediaPlayer musicaSonando = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One private file holds the booleans "ajusteN", the ints "ajusteIntN" and the records
        // "recordN", told apart by these key prefixes.
        ajustes = getSharedPreferences("ajustes", MODE_PRIVATE);
        // When game.googleGames is false the client stays null; subirRecord checks for null, but
        // signInClicked, signOutclicked and recordsGoogleGames expect a client.
        if (game.googleGames) { mGoogleApiClient = new GoogleApiClient(); }
        if (game.tienePublicidad) {
            // Created only when game.tienePublicidad is true; mostrarAnuncio expects it to exist.
            anuncio = new InterstitialAd(this);
            anuncio.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() { anuncioCargado = true; }
            });
        }
        setContentView(new Pantalla(this));
    }

    class Pantalla extends View {

        Pantalla(Context context) { super(context); }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // onSizeChanged can run again, for example after a resize; this guard keeps the first
            // game and the first screen size.
            if (miGame != null) { return; }
            AnchoDevice = w;
            AltoDevice = h;
            // The screen size is stored before the game is built and initGame runs, so both of
            // them see it.
            miGame = new game(engine.this);
            miGame.initGame();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (miGame == null) { return; }
            // Kept only so the drawing helpers can reach it; it is valid only during this onDraw
            // call.
            engineCanvas = canvas;
            miGame.processGame();
            // Each drawn frame asks for the next one, so the game runs once per display frame on
            // the UI thread, with no loop thread of its own.
            invalidate(); //Siguiente frame
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) { return miGame.onTouch(event); }

        @Override
        public boolean onTrackballEvent(MotionEvent event) { return miGame.onTrackball(event); }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AplicacionVisible = true;
        // Restarts the track that was playing at pause time; because stopMusic clears
        // musicaSonando, a stopped track stays silent.
        if (musicaSonando != null) { musicaSonando.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AplicacionVisible = false;
        if (musicaSonando != null) { musicaSonando.pause(); }
        // Runs on every pause, not only when the app closes.
        if (miGame != null) { miGame.finishGame(); }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause always runs before onDestroy, so finishGame has already run when
        // despuesDeFinishGame is called here.
        if (miGame != null) { miGame.despuesDeFinishGame(); }
        for (MediaPlayer musica : musicas) { if (musica != null) { musica.release(); } }
    }

    public long currentTime() {
        // Milliseconds since boot, not counting deep sleep; unlike wall-clock time it never jumps
        // backwards.
        return SystemClock.uptimeMillis();
    }

    //################ Sprites

    public void loadSprite(int slot, int recurso) {
        sprites[slot] = BitmapFactory.decodeResource(getResources(), recurso);
    }

    public void loadSprite4444(int slot, int recurso) {
        loadSprite(slot, recurso);
        // ARGB_4444 uses 2 bytes per pixel instead of 4; the copy replaces the decoded bitmap in
        // the slot.
        sprites[slot] = sprites[slot].copy(Bitmap.Config.ARGB_4444, false);
    }

    /**
     * Cuts one strip into count equal frames, in slots first to first+count-1.
     */
    public void loadSpritesHorizontal(int first, int count, int recurso) {
        Bitmap tira = BitmapFactory.decodeResource(getResources(), recurso);
        // Integer division: for a 250-pixel strip cut into 4 frames, each frame is 62 wide and the
        // last 2 pixels are not used.
        int ancho = tira.getWidth() / count;
        for (int i = 0; i < count; i++) {
            sprites[first + i] = Bitmap.createBitmap(tira, i * ancho, 0, ancho, tira.getHeight());
        }
    }

    public void draw3DSpriteFast(int id, int x, int y, float escalaX, float escalaY, float anclaX, float anclaY) {
        // With all rotations at 0, the cosines are 1 and only the scale and anchor apply.
        draw3DSpriteComplex(id, x, y, 0, 0, 0, escalaX, escalaY, anclaX, anclaY);
    }

    /**
     * The anchor (a fraction of the sprite's size) lands on x, y. Turns about X and Y are seen
     * from the front: they shrink that axis by their cosine, so 180 degrees mirrors.
     */
    public void draw3DSpriteComplex(int id, int x, int y, float rotX, float rotY, float rotZ, float escalaX, float escalaY, float anclaX, float anclaY) {
        Bitmap sprite = sprites[id];
        // The steps run in order: move the anchor to the origin, scale, rotate, then move to x, y.
        // For a 64 x 32 sprite with anchor 0.5, 0.5 and scale 2, the shift of -32, -16 becomes
        // -64, -32 after scaling, so the sprite's centre lands on x, y.
        matriz.setTranslate(-anclaX * sprite.getWidth(), -anclaY * sprite.getHeight());
        // rotY of 60 halves the width (cos = 0.5), and 90 gives zero width, so the sprite is not
        // seen.
        matriz.postScale(escalaX * (float) Math.cos(Math.toRadians(rotY)), escalaY * (float) Math.cos(Math.toRadians(rotX)));
        matriz.postRotate(rotZ);
        matriz.postTranslate(x, y);
        engineCanvas.drawBitmap(sprite, matriz, pincelSprites);
    }

    public void setAlpha(int alpha) {
        // Stays set for every later sprite until it is changed.
        pincelSprites.setAlpha(alpha);
    }

    public void setColorFilterMulAdd(int r, int g, int b, int sumaR, int sumaG, int sumaB) {
        setColorFilterMulAdd(Color.rgb(r, g, b), Color.rgb(sumaR, sumaG, sumaB));
    }

    public void setColorFilterMulAdd(int mul, int add) {
        // Per channel, the result is source × mul / 255 + add, clamped to 255.
        pincelSprites.setColorFilter(new LightingColorFilter(mul, add));
    }

    public void resetColorFilterMulAdd() {
        pincelSprites.setColorFilter(null);
    }

    public void setAntialias(boolean suavizado) {
        MiColor.setAntiAlias(suavizado);
        // Antialiasing smooths the edges of text and fills; filtering smooths scaled or rotated
        // sprites.
        pincelSprites.setFilterBitmap(suavizado);
    }

    public void setClip(int x, int y, int ancho, int alto) {
        // clipRect intersects with the current clip, so repeated calls only shrink the area that
        // can be drawn on.
        engineCanvas.clipRect(x, y, x + ancho, y + alto);
    }

    //################ Texto y rellenos

    public void setColor(int a, int r, int g, int b) {
        MiColor.setARGB(a, r, g, b);
    }

    public void setColor(int color) {
        MiColor.setColor(color);
    }

    public void fillArea(int x, int y, int ancho, int alto) {
        engineCanvas.drawRect(x, y, x + ancho, y + alto, MiColor);
    }

    public void setText(int tamano) {
        MiColor.setTextSize(tamano);
    }

    /**
     * A length of the 480 x 800 virtual screen in screen pixels.
     */
    public int trValue(int valor) {
        // The multiplication comes before the division, so truncation happens only once: 100 at
        // AltoDevice 1200 gives 150.
        return valor * AltoDevice / AltoVirtualScreenDefined;
    }

    /**
     * 5 centres the text on x, y; any other value writes from x on the baseline y.
     */
    public void setTextAlign(int alineacion) {
        MiColor.setTextAlign(alineacion == 5 ? Paint.Align.CENTER : Paint.Align.LEFT);
    }

    public void drawText(String texto, int x, int y) {
        // ascent is negative and descent positive; with ascent -30 and descent 8 the offset is
        // -11, so y + 11 becomes the baseline and the middle of the glyphs sits on y.
        float centrado = (MiColor.getTextAlign() == Paint.Align.CENTER) ? (MiColor.ascent() + MiColor.descent()) / 2 : 0;
        engineCanvas.drawText(texto, x, y - centrado, MiColor);
    }

    public void drawShadowedText(String texto, int x, int y, int desplazamiento, int colorSombra) {
        // The colour is saved so the shadow colour does not stay in the shared paint; the shadow
        // is drawn first so the text ends up on top of it.
        int color = MiColor.getColor();
        MiColor.setColor(colorSombra);
        drawText(texto, x + desplazamiento, y + desplazamiento);
        MiColor.setColor(color);
        drawText(texto, x, y);
    }

    public int getTextWidth(String texto) {
        return (int) MiColor.measureText(texto);
    }

    //################ Musica

    public void loadMusic(int slot, int recurso) {
        // MediaPlayer.create returns a player that is already prepared, or null if it fails;
        // playMusic needs a player in the slot.
        musicas[slot] = MediaPlayer.create(this, recurso);
    }

    public void playMusic(int slot, boolean bucle, float volumen) {
        // Only the player in this slot is set up; callers use stopMusic first so that the player
        // being replaced goes quiet.
        musicaSonando = musicas[slot];
        musicaSonando.setLooping(bucle);
        musicaSonando.setVolume(volumen, volumen);
        // Always starts from the beginning, even for a track that was paused halfway.
        musicaSonando.seekTo(0);
        musicaSonando.start();
    }

    public void stopMusic() {
        if (musicaSonando != null) {
            // pause rather than stop keeps the player prepared, so playMusic can start it again
            // with seekTo and start.
            musicaSonando.pause();
            musicaSonando = null;
        }
    }

    //################ Ajustes y records

    public boolean leerAjuste(int slot, boolean porDefecto) {
        return ajustes.getBoolean("ajuste" + slot, porDefecto);
    }

    public void guardarAjuste(int slot, boolean valor) {
        // apply writes in the background; a read straight after already returns the new value.
        ajustes.edit().putBoolean("ajuste" + slot, valor).apply();
    }

    public int leerAjusteInt(int slot, int porDefecto) {
        return ajustes.getInt("ajusteInt" + slot, porDefecto);
    }

    public void guardarAjusteInt(int slot, int valor) {
        ajustes.edit().putInt("ajusteInt" + slot, valor).apply();
    }

    /**
     * Keeps the higher of the stored and the given score.
     */
    public void guardarRecord_seguro(int slot, int puntos) {
        // An equal score writes nothing, and a negative score never beats the default of 0.
        if (puntos > leerRecord_seguro(slot)) {
            ajustes.edit().putInt("record" + slot, puntos).apply();
        }
    }

    public int leerRecord_seguro(int slot) {
        return ajustes.getInt("record" + slot, 0);
    }

    //################ Google Play Games

    public void subirRecord(int puntos) {
        // With no client or no connection, the score is dropped without any error.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Games.Leaderboards.submitScore(mGoogleApiClient, LEADERBOARD_ID, puntos);
        }
    }

    public void signInClicked() {
        mGoogleApiClient.connect();
    }

    public void signOutclicked() {
        mGoogleApiClient.disconnect();
    }

    public void recordsGoogleGames() {
        if (!mGoogleApiClient.isConnected()) { signInClicked(); }
        // Request code 1 identifies the leaderboard screen when its result comes back.
        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, LEADERBOARD_ID), 1);
    }

    //################ Anuncios

    public void cargarAnuncio() {
        // The load finishes later, and the listener set in onCreate then sets anuncioCargado.
        if (game.tienePublicidad) { anuncio.loadAd(new AdRequest.Builder().build()); }
    }

    public void mostrarAnuncio() {
        anuncio.show();
        // Cleared after showing, so the next show needs a new cargarAnuncio first.
        anuncioCargado = false;
    }
}
