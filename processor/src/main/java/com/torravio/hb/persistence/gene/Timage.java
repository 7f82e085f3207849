/*
 * Carries one TIMAGENES row as a bean: its key (image code and expiry) in a TimageKey, every other
 * column as a property with a getter and setter, and a constant naming each column. createInstance
 * hands out a blank page whose key already exists. The four-argument constructor fills only the
 * key, the validity start, the image type and the version, leaving the rest null.
 */
package com.torravio.hb.persistence.gene;

import com.torravio.common.TransportBean;

import java.sql.Blob;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * An image page (table TIMAGENES). Pages of one image share cimagen_raiz; page 0 is the root,
 * whose cimagen_raiz is its own code. The constants name the columns a record carries.
 */
public class Timage implements TransportBean
{
    private static final long serialVersionUID = 1L;

    /**
     * Each constant equals the upper-case name of the matching property; DetailFillerTest expects
     * an image's values to come out under these names, such as CTIPOIMAGEN and IMAGEN.
     */
    public static final String FDESDE = "FDESDE";
    public static final String CTIPOIMAGEN = "CTIPOIMAGEN";
    public static final String CIMAGEN_RAIZ = "CIMAGEN_RAIZ";
    public static final String NUMEROPAGINA = "NUMEROPAGINA";
    public static final String IMAGEN = "IMAGEN";
    public static final String NOMBREARCHIVO = "NOMBREARCHIVO";
    public static final String TIPOARCHIVO = "TIPOARCHIVO";
    public static final String COFICINA = "COFICINA";
    public static final String CSUCURSAL = "CSUCURSAL";
    public static final String CPERSONA_COMPANIA = "CPERSONA_COMPANIA";
    public static final String TAMANIO = "TAMANIO";
    public static final String FCAPTURA = "FCAPTURA";
    public static final String CUSUARIO_MODIFICA = "CUSUARIO_MODIFICA";
    public static final String VERSIONCONTROL = "VERSIONCONTROL";

    /**
     * createInstance sets this to an empty key; the constructors set it only when they are given
     * one.
     */
    private TimageKey pk;
    /**
     * fdesde is a Timestamp, while fcaptura below is a java.sql.Date, the SQL DATE type.
     */
    private Timestamp fdesde;
    private String ctipoimagen;
    private Long cimagen_raiz;
    private Integer numeropagina;
    /**
     * DetailFillerTest expects the blob to reach a record as Base64 text, with bytes {1, 2, 3}
     * decoding back unchanged.
     */
    private Blob imagen;
    private String nombrearchivo;
    private String tipoarchivo;
    private Integer coficina;
    private Integer csucursal;
    private Integer cpersona_compania;
    private Integer tamanio;
    private Date fcaptura;
    private String cusuario_modifica;
    private Integer versioncontrol;

    public Timage()
    {
    }

    /**
     * The int version is boxed into versioncontrol, so this constructor never leaves the version
     * null; a null pFdesde, as the tests pass, is accepted.
     */
    public Timage(TimageKey pPk, Timestamp pFdesde, String pCtipoimagen, int pVersioncontrol)
    {
        this.pk = pPk;
        this.fdesde = pFdesde;
        this.ctipoimagen = pCtipoimagen;
        this.versioncontrol = pVersioncontrol;
    }

    /**
     * Returns Object; because of the fresh key, getPk() on the new instance is never null and its
     * code can be set straight away.
     */
    public Object createInstance()
    {
        Timage image = new Timage();
        image.setPk(new TimageKey());
        return image;
    }

    public TimageKey getPk()
    {
        return this.pk;
    }

    public void setPk(TimageKey pPk)
    {
        this.pk = pPk;
    }

    public Timestamp getFdesde()
    {
        return this.fdesde;
    }

    public void setFdesde(Timestamp pFdesde)
    {
        this.fdesde = pFdesde;
    }

    public String getCtipoimagen()
    {
        return this.ctipoimagen;
    }

    public void setCtipoimagen(String pCtipoimagen)
    {
        this.ctipoimagen = pCtipoimagen;
    }

    public Long getCimagen_raiz()
    {
        return this.cimagen_raiz;
    }

    public void setCimagen_raiz(Long pCimagen_raiz)
    {
        this.cimagen_raiz = pCimagen_raiz;
    }

    public Integer getNumeropagina()
    {
        return this.numeropagina;
    }

    public void setNumeropagina(Integer pNumeropagina)
    {
        this.numeropagina = pNumeropagina;
    }

    public Blob getImagen()
    {
        return this.imagen;
    }

    public void setImagen(Blob pImagen)
    {
        this.imagen = pImagen;
    }

    public String getNombrearchivo()
    {
        return this.nombrearchivo;
    }

    public void setNombrearchivo(String pNombrearchivo)
    {
        this.nombrearchivo = pNombrearchivo;
    }

    public String getTipoarchivo()
    {
        return this.tipoarchivo;
    }

    public void setTipoarchivo(String pTipoarchivo)
    {
        this.tipoarchivo = pTipoarchivo;
    }

    public Integer getCoficina()
    {
        return this.coficina;
    }

    public void setCoficina(Integer pCoficina)
    {
        this.coficina = pCoficina;
    }

    public Integer getCsucursal()
    {
        return this.csucursal;
    }

    public void setCsucursal(Integer pCsucursal)
    {
        this.csucursal = pCsucursal;
    }

    public Integer getCpersona_compania()
    {
        return this.cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania)
    {
        this.cpersona_compania = pCpersona_compania;
    }

    public Integer getTamanio()
    {
        return this.tamanio;
    }

    public void setTamanio(Integer pTamanio)
    {
        this.tamanio = pTamanio;
    }

    public Date getFcaptura()
    {
        return this.fcaptura;
    }

    public void setFcaptura(Date pFcaptura)
    {
        this.fcaptura = pFcaptura;
    }

    public String getCusuario_modifica()
    {
        return this.cusuario_modifica;
    }

    public void setCusuario_modifica(String pCusuario_modifica)
    {
        this.cusuario_modifica = pCusuario_modifica;
    }

    public Integer getVersioncontrol()
    {
        return this.versioncontrol;
    }

    public void setVersioncontrol(Integer pVersioncontrol)
    {
        this.versioncontrol = pVersioncontrol;
    }
}
