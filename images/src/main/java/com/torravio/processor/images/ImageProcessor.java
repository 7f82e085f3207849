/*
 * Finds a stored image by table name, number and sequence, writes its bytes to a file under the
 * configured images directory and returns that path in the request's SRC field. process reads NUM,
 * SEC and TAB, getImagen chooses one of three HQL queries by table to resolve the Timage, and the
 * private process overload either copies the blob bytes unchanged or, for signatory-account
 * images, redraws the signature as a JPEG with status, category and maximum-amount text beneath
 * it. The static getPath and getImagen are also used by the insert processors in this package.
 */
package com.torravio.processor.images;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Timage;
import com.torravio.hb.persistence.gene.TimageKey;
import com.torravio.processor.Processor;
import com.torravio.util.Debug;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.WrapDynaBean;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class ImageProcessor implements Processor {

	/**
	 * The two signature queries return only image codes in signature order; getImagen pages them
	 * one row at a time to pick one code and then loads that Timage by key.
	 */
	private static final String HQL_IMAGE_TPF = "select q.cimagen from com.torravio.hb.persistence.person.Tsignatureperson q where q.pk.fhasta=:fhasta and q.pk.cpersona=:persona order by q.pk.spersonafirma";
	private static final String HQL_IMAGE_TCF = "select q.cimagen from com.torravio.hb.persistence.acco.view.Tsignatoryaccount q where q.pk.fhasta=:fhasta and q.pk.ccuenta=:cuenta order by q.numerofirma";
	private static final String HQL_TCF_IMAGE = "from com.torravio.hb.persistence.acco.view.Tsignatoryaccount p where p.pk.fhasta=:fhasta and p.cimagen=:cimagen and p.pk.ccuenta=:cuenta";
	/**
	 * Looks up the Timage directly by its root code and page number.
	 */
	private static final String HQL_IMAGE = "from com.torravio.hb.persistence.gene.Timage p where p.pk.fhasta=:fhasta and p.cimagen_raiz=:raiz and p.numeropagina=:pag";
	/**
	 * Every query binds this parameter to ApplicationDates.getDefaultExpiryTimestamp().
	 */
	private static final String FHASTA = "fhasta";

	/**
	 * @param pGeneralRequest
	 * @return
	 * @throws Exception
	 */
	public GeneralRequest process(GeneralRequest pGeneralRequest) throws Exception {

		// The request must be a Detail, otherwise the cast throws ClassCastException.
		Detail detail = (Detail) pGeneralRequest;

		String num = detail.findFieldByNameCreate("NUM").getStringValue();
		Integer sec = detail.findFieldByNameCreate("SEC")
				.getIntegerValue();
		String tabla = detail.findFieldByNameCreate("TAB").getStringValue();

		// Any table name other than the two signature tables takes getImagen's general branch, as
		// does this TIMAGENES default.
		if (StringUtils.isBlank(tabla)) {
			tabla = "TIMAGENES";
		}

		Timage image = getImagen(tabla, num, sec);

		// A missing image and an image without a blob both end in the FIT017 error.
		Blob img = image == null ? null : image.getImagen();

		if (img != null) {
			InputStream in = img.getBinaryStream();

			String src = getPath(num, sec, tabla);

			// Both the blob stream and the output file are closed even when processing or writing
			// fails.
			try (in; FileOutputStream fout = new FileOutputStream(src)) {
				IOUtils.write(process(in, tabla, image.getPk().getCimagen(), num),
						fout);
			}

			// SRC is set only after the file has been written completely.
			detail.findFieldByNameCreate("SRC").setValue(src);
		} else {
			throw new TorravioException("FIT017", "Imagen no encontrada");
		}
		return pGeneralRequest;
	}

	public static String getPath(String num, Integer sec, String tabla)
			throws Exception {
		PropertiesHandler ph = new PropertiesHandler("images");
		String name = "IMG" + num + "_" + sec + "_" + tabla;
		// For num "123", sec 0 and the default table, the name is "IMG123_0_TIMAGENES". Names with
		// path separators or NUL are rejected so the file stays directly inside the configured
		// directory.
		if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
				|| name.indexOf('\0') >= 0) {
			throw new IllegalArgumentException("Nombre de archivo invalido: "
					+ name);
		}
		return ph.getStringValue("server.images.path") + "/" + name;
	}

	/**
	 * @param tabla
	 * @param num
	 * @param sec
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	protected static Timage getImagen(final String tabla, final String num,
			final Integer sec) throws Exception {
		UtilHB util = new UtilHB();
		Timage image = null;

		// The two signature tables use one row per page with page sec + 1, so sec counts
		// signatures from zero: sec 0 reads page 1, the first signature.
		if ("TPERSONAFIRMAS".equalsIgnoreCase(tabla)) {
			util.setSentence(HQL_IMAGE_TPF);
			// A non-numeric num throws NumberFormatException here, as it does in the
			// Long.parseLong call of the general branch.
			util.setInteger("persona", Integer.parseInt(num));
			util.setRecordperpage(1);
			util.setPage(sec + 1);
			util.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
			image = (Timage) util.getObjectByKey(Timage.class, new TimageKey(
					(Long) util.getObject(),
					ApplicationDates.getDefaultExpiryTimestamp()));
		} else if ("TCUENTAFIRMANTES".equalsIgnoreCase(tabla)) {
			util.setSentence(HQL_IMAGE_TCF);
			util.setString("cuenta", num);
			util.setRecordperpage(1);
			util.setPage(sec + 1);
			util.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
			image = (Timage) util.getObjectByKey(Timage.class, new TimageKey(
					(Long) util.getObject(),
					ApplicationDates.getDefaultExpiryTimestamp()));
		} else {
			util.setSentence(HQL_IMAGE);
			// In the general branch num is the root image code and sec is the page number itself,
			// with no offset.
			util.setLong("raiz", Long.parseLong(num));
			util.setInteger("pag", sec);
			util.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
			image = (Timage) util.getObject();
		}

		Debug.debug("Imagen obtenida: " + image);
		return image;
	}

	@SuppressWarnings("unchecked")
	private byte[] process(InputStream in, String tabla, Long cimagen,
			String num) throws Exception {
		// Only signatory-account images are redrawn; the signatory row is looked up by account and
		// by the image's own code.
		if ("TCUENTAFIRMANTES".equalsIgnoreCase(tabla)) {
			UtilHB signUtil = new UtilHB();
			signUtil.setSentence(HQL_TCF_IMAGE);
			signUtil.setTimestamp(FHASTA,
					ApplicationDates.getDefaultExpiryTimestamp());
			signUtil.setLong("cimagen", cimagen);
			signUtil.setString("cuenta", num);

			DynaBean signatory = new WrapDynaBean(signUtil.getObject());

			BufferedImage source = ImageIO.read(in);
			// The width is at least 100 px. The extra 50 px of height hold three text lines with
			// baselines at +10, +25 and +40 below the signature. The copy is plain RGB, which the
			// JPEG writer takes whatever the source's type.
			BufferedImage target = new BufferedImage(Math.max(
					source.getWidth(), 100), source.getHeight() + 50,
					BufferedImage.TYPE_INT_RGB);

			// Dibuja la imagen en el target.
			Graphics2D graphics = target.createGraphics();
			// A new TYPE_INT_RGB image starts black, so the whole canvas is cleared to white
			// before the signature is drawn onto it.
			graphics.setBackground(Color.WHITE);
			graphics.clearRect(0, 0, target.getWidth(), target.getHeight());
			graphics.drawImage(source, 0, 0, null);

			graphics.setColor(Color.BLACK);
			graphics.setFont(new Font("SansSerif", Font.PLAIN, 12));
			graphics.drawString("Estatus: "
					+ signatory.get("estatusfirma"), 10, source.getHeight() + 10);
			graphics.drawString("Categoria: "
					+ signatory.get("categoriafirma"), 10, source.getHeight() + 25);
			// The pattern prints grouping and two decimals, for example 1234.5 as "1,234.50" and
			// 0.5 as ".50", because "#" prints no leading zero.
			graphics.drawString(
					"Monto máximo: "
							+ new DecimalFormat("#,###.00")
									.format(signatory.get("montomaximo")), 10, source.getHeight() + 40);

			// Graba el resultado en el flujo de salida binario. Esto será usado
			// como
			// origen de bytes a devolver.

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The result is always JPEG, even when the stored source was another format.
			ImageIO.write(target, "jpg", baos);

			// Devuelve el resultado de la imagen en bytes
			return baos.toByteArray();
		}
		// Images from other tables are returned byte for byte.
		return IOUtils.toByteArray(in);
	}

}
