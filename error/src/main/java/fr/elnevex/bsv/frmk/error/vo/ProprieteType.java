package fr.elnevex.bsv.frmk.error.vo;

/**
 * Une propriété de l'enveloppe d'erreur : une clé et sa valeur.
 */
public class ProprieteType {

	private String cle;
	private String valeur;

	public ProprieteType(String cle, String valeur) {
		this.cle = cle;
		this.valeur = valeur;
	}

	public String getCle() {
		return cle;
	}

	public String getValeur() {
		return valeur;
	}
}
