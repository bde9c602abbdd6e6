/*
 * Drives the sign-in flow with Robolectric. Login checks the address and phone, mails a code and
 * starts Instalacion, which checks the typed code and the accepted terms before opening
 * MenuInicio. Each test starts from TestSupport.start(). Sent mail is read back from an outbox
 * file, the next started screen from TestSupport.next, and messages from the latest toast or alert
 * dialog. Saved files let a second start skip ahead, and the first and last tests rely on this.
 */
package com.evledor.user03.rce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Compared character for character with the toast Instalacion shows, so it must match that
     * text exactly, accents and spelling included.
     */
    private static final String CODE_ERROR = "Error Código de verificaión";

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
    }

    /** What EnviarCorreo has sent so far. */
    private static String mails() throws Exception {
        Path outbox = Paths.get("target/test-outbox.txt");
        // Returns an empty string when the outbox file does not exist yet, so a before-and-after
        // comparison also works from a clean start.
        return Files.exists(outbox) ? Files.readString(outbox) : "";
    }

    private static Login login(String address, String phone) {
        return TestSupport.signIn(Login.class, address, phone);
    }

    /**
     * Builds the Intent Instalacion receives from Login: tar is the address, pas the expected code
     * and tel a fixed phone.
     */
    private static Intent instalacion(String address, String code) {
        return new Intent(RuntimeEnvironment.getApplication(), Instalacion.class)
                .putExtra("tar", address).putExtra("pas", code).putExtra("tel", "5550101");
    }

    @Test
    public void aNewUserRegistersThePhoneWithTheEmailedCodeAndThenOpensOnTheMenu() throws Exception {
        Login login = login("eva@prueba.example", "5550101");
        assertEquals("Validando Datos", ShadowToast.getTextOfLatestToast());
        Intent code = TestSupport.next(login);
        assertEquals(Instalacion.class.getName(), code.getComponent().getClassName());
        assertEquals("eva@prueba.example", code.getStringExtra("tar"));
        assertEquals("5550101", code.getStringExtra("tel"));
        // The outbox line for this user must end with the same code Login put in pas, which shows
        // that the code the user types is the one that was mailed.
        assertTrue(mails().endsWith("eva@prueba.example " + code.getStringExtra("pas") + "\n"));

        Instalacion instalacion = Robolectric.buildActivity(Instalacion.class, code).setup().get();
        TestSupport.type(instalacion, R.id.editTextTelefono, code.getStringExtra("pas"));
        // The terms must be accepted before continuing, otherwise Instalacion refuses, as the
        // wrong-code test shows.
        instalacion.findViewById(R.id.checkBoxAcepto).performClick();
        instalacion.findViewById(R.id.btncontinuar).performClick();
        Intent menu = TestSupport.next(instalacion);
        assertEquals(MenuInicio.class.getName(), menu.getComponent().getClassName());
        assertEquals("eva@prueba.example", menu.getStringExtra("tar"));

        // the next start: Login finds textFile.txt, Instalacion finds textNum.txt
        Intent again = TestSupport.next(Robolectric.buildActivity(Login.class).setup().get());
        assertEquals(Instalacion.class.getName(), again.getComponent().getClassName());
        // The second Instalacion receives the saved code and phone instead of fresh ones and goes
        // straight to the menu without any typing.
        assertEquals(code.getStringExtra("pas"), again.getStringExtra("pas"));
        assertEquals("5550101", again.getStringExtra("tel"));
        Intent menuAgain = TestSupport.next(Robolectric.buildActivity(Instalacion.class, again).setup().get());
        assertEquals(MenuInicio.class.getName(), menuAgain.getComponent().getClassName());
    }

    @Test
    public void loginRefusesAnEmptyFieldOrAnAddressWithoutAtBeforeAnyCall() throws Exception {
        // Takes an outbox snapshot first; equality at the end shows that neither refused attempt
        // reached the mail step.
        String mailed = mails();
        // An address without an at sign is refused with the same message as an empty phone, and no
        // screen is started.
        assertNull(TestSupport.next(login("eva.prueba.example", "5550101")));
        assertEquals("Error:Correo de usuario o teléfono incorrectos", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.next(login("eva@prueba.example", "")));
        assertEquals("Error:Correo de usuario o teléfono incorrectos", ShadowToast.getTextOfLatestToast());
        assertEquals(mailed, mails());
    }

    @Test
    public void loginWaitsForTheAnswerAndStaysWhenTheAddressIsNoUsers() {
        // The check completes only after the service answers, so an unknown address also ends with
        // no next screen and the same error toast.
        assertNull(TestSupport.next(login("nadie@prueba.example", "5550101")));
        assertEquals("Error:Correo de usuario o teléfono incorrectos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void instalacionRefusesAWrongCodeTermsNotAcceptedOrAnUnknownUser() {
        // The expected code is AB12 but AB13 is typed, with the terms accepted, so only the code
        // differs.
        Instalacion wrongCode = Robolectric.buildActivity(Instalacion.class, instalacion("eva@prueba.example", "AB12")).setup().get();
        TestSupport.type(wrongCode, R.id.editTextTelefono, "AB13");
        wrongCode.findViewById(R.id.checkBoxAcepto).performClick();
        wrongCode.findViewById(R.id.btncontinuar).performClick();
        assertEquals(CODE_ERROR, ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.next(wrongCode));

        Instalacion notAccepted = Robolectric.buildActivity(Instalacion.class, instalacion("eva@prueba.example", "AB12")).setup().get();
        TestSupport.type(notAccepted, R.id.editTextTelefono, "AB12");
        // Two clicks on Acepto leave it unchecked again, and then NoAcepto is chosen, so here only
        // the terms are missing.
        notAccepted.findViewById(R.id.checkBoxAcepto).performClick();
        notAccepted.findViewById(R.id.checkBoxAcepto).performClick();
        notAccepted.findViewById(R.id.checkBoxNoAcepto).performClick();
        notAccepted.findViewById(R.id.btncontinuar).performClick();
        assertEquals(CODE_ERROR, ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.next(notAccepted));

        // The code and terms are correct, but the service does not know this address.
        Instalacion unknown = Robolectric.buildActivity(Instalacion.class, instalacion("nadie@prueba.example", "AB12")).setup().get();
        TestSupport.type(unknown, R.id.editTextTelefono, "AB12");
        unknown.findViewById(R.id.checkBoxAcepto).performClick();
        unknown.findViewById(R.id.btncontinuar).performClick();
        assertEquals(CODE_ERROR, ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.next(unknown));
    }

    @Test
    public void aFailedCallShowsTheErrorAndGoesNoFurther() {
        // From here on calls fail, and both screens must show an Error! dialog rather than start
        // another screen.
        TestSupport.stopServer();
        assertNull(TestSupport.next(login("eva@prueba.example", "5550101")));
        assertEquals("Error!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        Instalacion instalacion = Robolectric.buildActivity(Instalacion.class, instalacion("eva@prueba.example", "AB12")).setup().get();
        TestSupport.type(instalacion, R.id.editTextTelefono, "AB12");
        instalacion.findViewById(R.id.checkBoxAcepto).performClick();
        // Clears the dialog left by the failed login, so the assertion below can only see
        // Instalacion's own dialog.
        ShadowAlertDialog.reset();
        instalacion.findViewById(R.id.btncontinuar).performClick();
        assertNull(TestSupport.next(instalacion));
        assertEquals("Error!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void goInicioGoesBackToALoginThatAsksAgain() throws Exception {
        // Writes the saved address and code that would make Login skip ahead, so the last
        // assertions show that Login no longer skips ahead after going back to the start.
        try (FileOutputStream saved = RuntimeEnvironment.getApplication().openFileOutput("textFile.txt", Context.MODE_PRIVATE)) {
            saved.write("eva@prueba.example,AB12".getBytes(StandardCharsets.UTF_8));
        }
        Instalacion instalacion = Robolectric.buildActivity(Instalacion.class, instalacion("eva@prueba.example", "AB12")).setup().get();
        TestSupport.withText(instalacion.getWindow().getDecorView(), "Volver al inicio").performClick();
        assertEquals(Login.class.getName(), TestSupport.next(instalacion).getComponent().getClassName());

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertNull(TestSupport.next(login));
        assertNotNull(login.findViewById(R.id.Blogin));
    }
}
