/*
 * Holds a key string and two more strings, nomeRel and pathRel, each with a plain getter and
 * setter; unset fields stay null.
 */
package mv;

public class Key {

	private String key;
	private String nomeRel;
	private String pathRel;
	

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getNomeRel() {
		return nomeRel;
	}
	public void setNomeRel(String nomeRel) {
		this.nomeRel = nomeRel;
	}
	public String getPathRel() {
		return pathRel;
	}
	public void setPathRel(String pathRel) {
		this.pathRel = pathRel;
	}

}
