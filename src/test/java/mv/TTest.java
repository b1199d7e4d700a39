/*
 * Drives the Swing window T through its Selecionar, Reload and Limpar buttons and checks the
 * dialogs it shows and the text of its textArea. Each test builds a fresh 800x600 window on the
 * event thread and disposes it afterwards. Button clicks that open modal dialogs are queued with
 * invokeLater. The test thread then polls for the dialog with esperarAte and esperarDialogo and
 * closes it. Folder contents come from ShowKeysReportsTest.escrever, so the window's report lines
 * match that class's messages.
 */
package mv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Precisa de um display (xvfb-run -a mvn -B package). */
public class TTest {

	@TempDir
	Path pasta;

	/**
	 * Set and disposed on the event thread, but read from the test thread.
	 */
	T janela;

	@BeforeEach
	void abrir() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			janela = new T();
			janela.setSize(800, 600);
			janela.setVisible(true);
		});
	}

	@AfterEach
	void fechar() throws Exception {
		// Disposing here keeps a window from one test out of the Window.getWindows() search in the
		// next.
		SwingUtilities.invokeAndWait(() -> janela.dispose());
	}

	/**
	 * Depth-first search that returns the first component of the given type, the root itself
	 * included, or null when none is found.
	 */
	static <C> C buscar(Component c, Class<C> tipo) {
		if (tipo.isInstance(c)) {
			return tipo.cast(c);
		}
		if (c instanceof Container) {
			for (Component filho : ((Container) c).getComponents()) {
				C achado = buscar(filho, tipo);
				if (achado != null) {
					return achado;
				}
			}
		}
		return null;
	}

	/**
	 * Polls every 50 ms, 200 times, so a condition gets about 10 seconds before the test fails.
	 */
	static void esperarAte(BooleanSupplier condicao) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (condicao.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("tempo esgotado");
	}

	/** Espera um diálogo aberto que contenha um componente do tipo dado. */
	static <C> C esperarDialogo(Class<C> tipo) throws InterruptedException {
		// A one-element array lets the lambda hand back what it found, since it cannot assign a
		// local variable.
		Object[] achado = new Object[1];
		esperarAte(() -> {
			for (Window w : Window.getWindows()) {
				// Only showing windows count, so a disposed window still listed by getWindows is
				// skipped.
				if (w.isShowing() && (achado[0] = buscar(w, tipo)) != null) {
					return true;
				}
			}
			return false;
		});
		return tipo.cast(achado[0]);
	}

	/** Fecha a mensagem que a janela mostra e devolve o seu texto. */
	static Object fecharMensagem() throws Exception {
		JOptionPane mensagem = esperarDialogo(JOptionPane.class);
		// Setting the value of a JOptionPane makes its dialog close, just as pressing OK would.
		SwingUtilities.invokeAndWait(() -> mensagem.setValue(JOptionPane.OK_OPTION));
		esperarAte(() -> !mensagem.isShowing());
		return mensagem.getMessage();
	}

	JButton botao(String texto) {
		// Only the direct children of the content pane are searched. A missing button fails the
		// test with its label as the message.
		for (Component c : janela.getContentPane().getComponents()) {
			if (c instanceof JButton && texto.equals(((JButton) c).getText())) {
				return (JButton) c;
			}
		}
		throw new AssertionError(texto);
	}

	void selecionar(Path dir) throws Exception {
		// The click opens a modal chooser that does not return until it is closed. invokeAndWait
		// would therefore block the test thread that has to close it, so the click is queued
		// instead.
		SwingUtilities.invokeLater(() -> botao("Selecionar").doClick());
		JFileChooser escolha = esperarDialogo(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			if (dir == null) {
				escolha.cancelSelection();
			} else {
				escolha.setSelectedFile(dir.toFile());
				escolha.approveSelection();
			}
		});
	}

	@Test
	void selecionarReloadELimpar() throws Exception {
		ShowKeysReportsTest.escrever(pasta.resolve("sub/b.sql"), "select a from tabela where a = 1;");
		JButton reload = botao("Reload");

		selecionar(pasta);
		assertEquals("Validação dos arquivos concluida!", fecharMensagem());
		// Reload may still be disabled when the message closes, so the test polls before it reads
		// the result.
		esperarAte(reload::isEnabled);
		assertEquals("b.sql - Existe query fora do padrão no código.", janela.textArea.getText());

		ShowKeysReportsTest.escrever(pasta.resolve("C.java"), "class C { void f() { System.out.println(); } }");
		// Reload scans the same folder again, so the file added after the first scan now shows up
		// too.
		SwingUtilities.invokeLater(reload::doClick);
		fecharMensagem();
		assertTrue(janela.textArea.getText().contains("b.sql - Existe query fora do padrão no código."));
		assertTrue(janela.textArea.getText().contains("C.java - Existe \"System.out.print\" no código."));

		// Limpar empties the text area and disables Reload again.
		SwingUtilities.invokeAndWait(() -> botao("Limpar").doClick());
		assertEquals("", janela.textArea.getText());
		assertFalse(reload.isEnabled());
	}

	@Test
	void selecionarCancelado() throws Exception {
		// The earlier text must survive a cancelled selection, and Reload must stay disabled.
		SwingUtilities.invokeAndWait(() -> janela.textArea.setText("anterior"));
		selecionar(null);
		assertEquals("Você não selecionou nenhum diretorio.", fecharMensagem());
		assertEquals("anterior", janela.textArea.getText());
		assertFalse(botao("Reload").isEnabled());
	}
}
