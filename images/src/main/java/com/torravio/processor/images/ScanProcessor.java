/*
 * Scans a page into an image record, opening an SSH tunnel first when the request's origin branch
 * has a remote connection. execute looks up that connection through getRemoteBranch and
 * getRemoteBridge and, if one exists, rewrites the request address to the local tunnel port. It
 * then loads or creates the image row for the requested page, fills it with the scanned blob and
 * metadata, and commits. When a tunnel was opened, it is closed in a finally block whether or not
 * the scan succeeds.
 */
package com.torravio.processor.images;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Timage;
import com.torravio.hb.persistence.gene.TimageKey;
import com.torravio.hb.persistence.loc.Tbranchoffice;
import com.torravio.hb.persistence.loc.TbranchofficeKey;
import com.torravio.processor.AbstractProcessor;
import com.torravio.processor.images.scan.Scan;

import java.sql.Blob;

import org.apache.commons.configuration.Configuration;

public final class ScanProcessor extends AbstractProcessor {

	private static final String CONTENT_TYPE = "JPG";

	@Override
	public Detail execute(Detail pDetail) throws Exception {

		CheckRemoteBranch checkRemoteBranch = new CheckRemoteBranch();
		String tunnelPort = null;
		// A non-null value means the branch is reached through a bridge host, which switches all
		// later addressing to the tunnel.
		String bridgeIp = getRemoteBranch(pDetail);
		Configuration config = PropertiesHandler.getConfig("images");
		if (bridgeIp != null) {
			checkRemoteBranch.openSshTunnelConn(pDetail.getIpaddress(),
					config.getString("scanner.server.port"), bridgeIp);
			// Rewriting the address as host:port lets the split below yield both parts; a tunnel
			// port of 2201 gives "localhost:2201".
			pDetail.setIpaddress("localhost:" + checkRemoteBranch.getPort());
			tunnelPort = checkRemoteBranch.getPort();
		}

		try {
			Long num = pDetail.findFieldByNameCreate("NUM").getLongValue();
			Integer sec = pDetail.findFieldByNameCreate("SEC").getIntegerValue();

			// A missing SEC is treated as page zero, the root image.
			if (sec == null) {
				sec = 0;
			}
			// buscamos la imagen
			TimageKey k = new TimageKey(num,
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

			// Looks up the root image at page zero; its type is copied to any new page, and if it
			// is absent the method throws before any scan.
			Timage eximage = ImageProcessor.getImagen("TIMAGENES",
					String.valueOf(num), Constant.BD_ZERO.intValue());
			if (eximage == null) {
				throw new TorravioException("FIT011", "IMAGEN NO EXISTE");
			}
			String tipoimagen = eximage.getCtipoimagen();

			Timage image;
			// Pagina cero: se modifica la imagen raiz
			if (sec == 0) {
				// Page zero overwrites the root record, fetched by primary key with the default
				// expiry timestamp.
				image = (Timage) Helper.getBean(Timage.class, k);
			} else { // Scanea y crea una nueva imagen alamacenando en la tabla de
						// imagenes
				image = ImageProcessor.getImagen("TIMAGENES", String.valueOf(num),
						sec);
				// When no record exists for this page, a new key is drawn from the SIMAGEN
				// sequence and a fresh Timage is built with the root's type.
				if (image == null) {
					k = new TimageKey(Helper.nextLongValue("SIMAGEN"),
							ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					image = new Timage(k, ApplicationDates.getInstance().getDataBaseTimestamp(),
							tipoimagen, 1);
				}
			}
			if (image != null) {
				String[] values = new String[2];
				if (bridgeIp != null) {
					values = pDetail.getIpaddress().split(":");
				} else {
					values[0] = pDetail.getIpaddress();
					// Without a tunnel, the scanner is reached directly on the configured
					// scanner.server.port.
					values[1] = config.getString("scanner.server.port");
				}
				// parseInt throws NumberFormatException if the port part is not numeric.
				Scan scan = new Scan(values[0], Integer.parseInt(values[1]));
				Blob img = scan.scanImage(pDetail, num, sec, tunnelPort);
				if (img == null) {
					throw new TorravioException("FIT011", "IMAGEN NO EXISTE");
				}
				image.setImagen(img);
				image.setNumeropagina(sec);
				image.setNombrearchivo("FIT" + image.getPk().getCimagen());
				image.setCoficina(pDetail.getOriginOffice());
				image.setCsucursal(pDetail.getOriginBranch());
				image.setCpersona_compania(pDetail.getCompany());
				image.setTamanio(scan.getSize());
				// Every page, new ones included, stores the root number, which ties the pages of
				// one document together.
				image.setCimagen_raiz(num);
				image.setTipoarchivo(CONTENT_TYPE);
				image.setFcaptura(ApplicationDates.getInstance().getDataBaseDate());
				image.setCusuario_modifica(pDetail.getUser());
				Helper.saveOrUpdate(image);
				// The save is committed at once, and a new transaction is opened so the caller
				// continues inside an open one.
				Helper.commitTransaction();
				Helper.beginTransaction();
			} else {
				throw new TorravioException("FIT011", "IMAGEN NO EXISTE");
			}

			return pDetail;
		} finally {
			if (bridgeIp != null) {
				// Runs on success and failure alike, releasing the tunnel opened before the try.
				checkRemoteBranch.closeSshTunnelConn();
			}
		}
	}

	/**
	 * Metodo que obtiene la sucursal con su conexion remota
	 * 
	 * @param pCpersona_compania
	 * @param pCoficina
	 * @param pCsucursal
	 * @return remoteBridge
	 * @throws Exception
	 */
	public Tbranchoffice getRemoteBridge(Integer pCpersona_compania,
			Integer pCoficina, Integer pCsucursal) throws Exception {

		// Looks up the branch by company, office and branch and returns whatever getBean yields,
		// which getRemoteBranch treats as no remote connection when null.
		TbranchofficeKey k = new TbranchofficeKey(pCpersona_compania, pCoficina,
				pCsucursal);
		return (Tbranchoffice) Helper.getBean(Tbranchoffice.class, k);

	}

	/**
	 * Returns the branch's remote connection value, or null when no branch record exists; execute
	 * uses the result as the bridge IP.
	 */
	public String getRemoteBranch(GeneralRequest pGeneralRequest)
			throws Exception {
		Tbranchoffice tbranchoffice = getRemoteBridge(pGeneralRequest
				.getCompany(), pGeneralRequest.getOriginOffice(),
				pGeneralRequest.getOriginBranch());
		if (tbranchoffice != null) {
			return tbranchoffice.getConexionremota();
		}
		return null;
	}
}
