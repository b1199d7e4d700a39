/*
 * A window lets the user choose a directory, runs ShowKeysReports over it and shows the returned
 * issue lines in a read-only Issues tab. Selecionar picks a folder and scans it. Reload scans the
 * last chosen folder again. Limpar empties the text and disables Reload until a new folder is
 * selected.
 */
package mv;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class T extends JFrame {

	private static final long serialVersionUID = 1L;

	private JButton btnLimpar;
	private JButton btnReload;

	File diretorio;
	JTextArea textArea;

	public static final double ver = 0.2;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					T frame = new T();
					// This size replaces the 450x300 bounds set in the constructor, and centering
					// comes after it so the final size is the one centered.
					frame.setSize(800, 600);
					frame.setVisible(true);
					frame.setLocationRelativeTo(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public T() {
		setTitle("MyCode");

		setBounds(100, 100, 450, 300);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// With no layout manager, every component keeps the fixed bounds given to it by setBounds.
		getContentPane().setLayout(null);
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setBounds(0, 34, 800, 530);
		getContentPane().add(tabbedPane);

		textArea = new JTextArea();
		textArea.setEditable(false);
		tabbedPane.addTab("Issues", null, textArea, null);

		JButton btnSelecionar = new JButton("Selecionar");
		btnSelecionar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				JFileChooser fc = new JFileChooser("C:\\MV\\repo\\git");
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

				int res = fc.showOpenDialog(null);
				if (res == JFileChooser.APPROVE_OPTION) {
					diretorio = fc.getSelectedFile();

					textArea.setText("");

					// A fresh instance per scan matters because listar keeps appending to the
					// instance's retorno builder, so a reused instance would repeat earlier
					// results.
					ShowKeysReports showKeysReports = new ShowKeysReports(diretorio.getAbsolutePath());
					// trim drops the newline that ends the last issue line.
					textArea.setText(showKeysReports.main().trim());
					JOptionPane.showMessageDialog(null, "Validação dos arquivos concluida!", "",
							JOptionPane.INFORMATION_MESSAGE);
					// Reload is enabled only here, after diretorio has been set, so its handler
					// always has a directory to scan.
					btnReload.setEnabled(true);

				} else {
					JOptionPane.showMessageDialog(null, "Você não selecionou nenhum diretorio.");
				}

			}
		});
		btnSelecionar.setBounds(10, 0, 95, 23);
		getContentPane().add(btnSelecionar);

		btnLimpar = new JButton("Limpar");
		btnLimpar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				textArea.setText("");
				btnReload.setEnabled(false);
			}
		});
		btnLimpar.setBounds(109, 0, 95, 23);
		getContentPane().add(btnLimpar);

		btnReload = new JButton("Reload");
		btnReload.setEnabled(false);
		btnReload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				textArea.setText("");

				ShowKeysReports showKeysReports = new ShowKeysReports(diretorio.getAbsolutePath());
				// Unlike Selecionar, the result is shown untrimmed, so it keeps the final newline.
				textArea.setText(showKeysReports.main());
				JOptionPane.showMessageDialog(null, "Validação dos arquivos concluida!", "",
						JOptionPane.INFORMATION_MESSAGE);
			}
		});
		btnReload.setBounds(209, 0, 89, 23);
		getContentPane().add(btnReload);

	}
}
