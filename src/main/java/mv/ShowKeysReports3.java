package mv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Older scanner that only prints its findings. It reads only the direct children of the folder and
 * checks only .java and .sql files.
 */
public class ShowKeysReports3 {
	/* Pattern para validação de from sem owner. */
	/* Same form as in ShowKeysReports: one character per step, so a long run cannot hang the match. */
	private static final Pattern PATTERN_FROM_SEM_OWNER = Pattern.compile(".*from\\s+[a-z_](?:(?![^a-z_]\\s,)[a-z_\\s,])*(where|;|\\\").*", Pattern.CASE_INSENSITIVE);
	/* Pattern para validação de comparação de data. */
	private static final Pattern PATTERN_COMP_DATE_I = Pattern.compile(".*=\\s*to_char.*", Pattern.CASE_INSENSITIVE);
	private static final Pattern PATTERN_COMP_DATE_MAIOR = Pattern.compile(".*>\\s*to_char.*", Pattern.CASE_INSENSITIVE);
	private static final Pattern PATTERN_COMP_DATE_MENOR = Pattern.compile(".*<\\s*to_char.*", Pattern.CASE_INSENSITIVE);
	private static final Pattern PATTERN_COMP_DATE = Pattern.compile(".*and\\s*to_char.*", Pattern.CASE_INSENSITIVE);
	/* Pattern para validação de GRANT para o usuário mv2000. */
	private static final Pattern PATTERN_GRANT_MV2000 = Pattern.compile(".*GRANT EXECUTE ON [a-z]+\\.[a-z0-9_]+ TO mv2000.*", Pattern.CASE_INSENSITIVE);
	/* Pattern para validação em arquivos java de concatenação de String de forma indevida. */
	private static final Pattern PATTERN_CONCAT_STRING = Pattern.compile(".*\\\"\\s*[a-zA-Z0-9\\.\\s]+\\s*\\\"\\s*\\+\\s*\\\"\\s*[a-zA-Z0-9\\.\\s]+\\s*\\\".*", Pattern.CASE_INSENSITIVE);

	/* lista de caminhos de keys. */
	List<String> listaKeys;
	/* lista de caminhos que não possuem Keys. */
	List<String> listaSemKeys;
	StringBuilder txtArq;
	private static String caminhoPastaRelatorio;


	/**
	 * 
	 o Contrutor da classe.
	 * @param path
	 */
	public ShowKeysReports3(String path) {
		caminhoPastaRelatorio = path;
		listaSemKeys = new LinkedList<String>();
		listaKeys = new LinkedList<String>();
		txtArq = new StringBuilder();
	}

	/**
	 * 	
	 * Método responsável por validar os arquivos do diretório do relatorio.
	 */
	public void main () {		
		File file = new File(caminhoPastaRelatorio);
		// Only direct children are listed, so subfolders are not scanned.
		File[] arquivos = file.listFiles();  
		// Percorre os arquivos da pasta.
		for(int i = 0; i<arquivos.length; i++) {  
			File arquivo = arquivos[i];  
			// The extension match is case sensitive, unlike ShowKeysReports.
			if (arquivo.getName().endsWith(".java") || arquivo.getName().endsWith(".sql")){			
				try {
					//cria objeto para leitura do arquivo.
					BufferedReader br = new BufferedReader(new FileReader(caminhoPastaRelatorio+"/"+arquivo.getName()));
					//enquanto arquivo possuir conteudo ele sera lido.
					while(br.ready()) {
						//linha recebe o conteudo do arquivo.
						String linha = br.readLine();
						//txtArq recebe o conteudo do arquivo + o caractere \n.
						txtArq = txtArq.append(linha.concat("\n"));
					}
					
					// Flattened the same way as in ShowKeysReports, so a single match covers the
					// whole file.
					txtArq = new StringBuilder(txtArq.toString().replaceAll("\n", ""));
					txtArq = new StringBuilder(txtArq.toString().replaceAll("\r", ""));
					txtArq = new StringBuilder(txtArq.toString().replaceAll("\t", ""));
					// Queries on dual become owner-qualified, so fromSemOwner does not report
					// them.
					txtArq = new StringBuilder(txtArq.toString().replaceAll("(?i)from dual", "from dbamv.dual"));
					
					// Runs on .sql files too. The character class has no comma or underscore, so
					// "ab" + "cd" matches but "a,b" + "cd" does not.
					if (stringDesnecessaria(txtArq.toString())) {
						System.out.println("Existe concatenação de String de forma errada no arquivo: "+arquivo.getName());
					}
					//Verifica a existencia de FROM sem o owner.
					if (fromSemOwner(txtArq.toString())) {
						System.out.println("Existe query fora do padrão no arquivo: "+arquivo.getName());
					}
					//Verifica a existencia de comparação de data.
					if(compDataToChar(txtArq.toString())) {
						System.out.println("Existe comparação de data com to_char no arquivo: "+arquivo.getName());
					}
					//Verifica a existencia de GRANT para mv2000.
					if(arquivo.getName().endsWith(".sql") && !grantMv2000(txtArq.toString())) {
						// Every .sql file must carry the GRANT, whether or not it creates a
						// procedure, function or package.
						System.out.println("Não existe GRANT para o usuario MV2000 no script: "+arquivo.getName());
					}
					br.close();


					// Emptied so the next file does not carry this file's text.
					txtArq = new StringBuilder();//zera o conteúdo do array de verificação.
				} catch (IOException e) {
					e.printStackTrace();
				}
			}  
		}		
	}

	/**
	 * Verifica se existe concatenação de String de forma errada.
	 * @param target
	 * @return
	 */
	public boolean stringDesnecessaria(String target) {
		Matcher matcher = PATTERN_CONCAT_STRING.matcher(target);
		//O conteudo dos arquivos faz um matchs com a expressão regex.
		if (matcher.matches()) {
			return true;
		}
		
		return false;
	}
	
	public boolean fromSemOwner (String target) {
		Matcher matcher = PATTERN_FROM_SEM_OWNER.matcher(target);
		//O conteudo dos arquivos faz um matchs com a expressão regex.
		if (matcher.matches()) {
			return true;
		}
		
		return false;
	}
	
	public boolean grantMv2000 (String target) {
		Matcher matcher = PATTERN_GRANT_MV2000.matcher(target);
		//O conteudo dos arquivos faz um matchs com a expressão regex.
		if (matcher.matches()) {
			return true;
		}
		
		return false;
	}

	public boolean compDataToChar (String target) {
		Matcher matcher = PATTERN_COMP_DATE.matcher(target);
		//O conteudo dos arquivos faz um matchs com a expressão regex.
		if (matcher.matches()) {
			return true;
		}
		
		Matcher matcher1 = PATTERN_COMP_DATE_I.matcher(target);
		//O conteudo dos arquivos faz um matchs com a expressão regex.
		if (matcher1.matches()) {
			return true;
		}
		
		Matcher matcher2 = PATTERN_COMP_DATE_MAIOR.matcher(target);
		//O conteudo dos arquivos faz um matchs com a expressão regex.
		if (matcher2.matches()) {
			return true;
		}
		
		Matcher matcher3 = PATTERN_COMP_DATE_MENOR.matcher(target);
		//O conteudo dos arquivos faz um matchs com a expressão regex.
		if (matcher3.matches()) {
			return true;
		}
				
		return false;
	}
	
}
