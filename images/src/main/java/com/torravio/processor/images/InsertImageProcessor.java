/*
 * Stores images sent in TIMAGENES tables of a request. For each record it finds or creates a
 * Timage, fills it with the image bytes and request metadata, saves it, writes a copy to the path
 * ImageProcessor.getPath gives, and copies the image code into dependent records. process selects
 * tables by name, insertImage does the per-record work, createImage allocates a new code from the
 * SIMAGEN sequence, and setCimagen follows the table's dependencies.
 */
package com.torravio.processor.images;

import com.torravio.common.ApplicationDates;
import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.management.Dependence;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Timage;
import com.torravio.hb.persistence.gene.TimageKey;
import com.torravio.hb.persistence.gene.Timageid;
import com.torravio.processor.Processor;
import com.torravio.util.Clonador;

import java.io.FileOutputStream;
import java.util.Collection;
import java.util.LinkedList;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.hibernate.lob.BlobImpl;

public class InsertImageProcessor implements Processor {

	public GeneralRequest process(GeneralRequest pGeneralRequest) throws Exception {
	
		Detail detail=(Detail) pGeneralRequest;
		
		for(Table t:detail.getTables()){
			if(t.getName().equals("TIMAGENES")){
				insertImage(t,detail);
			}
		}

		return pGeneralRequest;
	}

	/**
	 * @param detail
	 * @param table
	 */
	private void dependencias(final Detail detail, final Table table) {
		final Collection<Dependence> dependencies=new LinkedList();
		for(Table t:detail.getTables()){
			for(Dependence dep:t.getDependencies()){
				if(dep.getFromAlias().equals(table.getAlias())){
					Dependence copy=(Dependence)Clonador.clonar(dep);
					copy.setFromAlias(t.getAlias());
					dependencies.add(copy);
				}
				if(t.getAlias().equals(table.getAlias())){
					dependencies.add(dep);
				}

			}
		}
	}

	/**
	 * @param table
	 * @param detail
	 * @throws Exception
	 */
	private void insertImage(Table table, Detail detail) throws Exception {

		table.setSpecial(true);
		table.setReadonly(true);

		dependencias(detail, table);

		String tabla = "TIMAGENES";

		for (Record record : table.getRecords()) {

			// The CIMAGEN field must exist, but it may be blank; a blank value makes a new image.
			Field fcimagen = record.findFieldByName("CIMAGEN");
			if (fcimagen == null) {
				throw new TorravioException("FIT012",
						"SE REQUIERE UN CIMAGEN");
			}

			String num = fcimagen.getStringValue();
			Integer sec = record.findFieldByNameCreate("NUMEROPAGINA").getIntegerValue();
			// A missing page number means page 0, the root page.
			sec = sec != null ? sec : 0;
			
			
			//** Este codigo es para obtener el objeto imagen de campo IIM o IMAGEN **//
			Field fieldObject=record.findFieldByName("IMAGEN");
			Object imgObject=null;
			if(fieldObject!=null){
				imgObject = record.findFieldByName("IMAGEN").getValue();
			
			}else{
				imgObject=getIIMImage(detail);

			}
			
			

			String tipo = record.findFieldByNameCreate("CTIPOIMAGEN").getStringValue();
			String archivo = record.findFieldByNameCreate("TIPOARCHIVO").getStringValue();

			// The default type "T" applies only to root pages, because createImage replaces it
			// with the root's type for pages above 0.
			tipo = tipo != null ? tipo : "T";
			
			byte[] imgBytes=null;
			// Records with no image or with an empty byte array are skipped before any database
			// access.
			if(imgObject==null){
				continue;
			}else{
				if(imgObject instanceof byte[] && ((byte[]) imgObject).length<1){
					continue;
				}
			}

			// A non-blank num is treated as a root code and looked up together with the page
			// number through getImagen's general branch.
			Timage imagen = StringUtils.isBlank(num) ? null : ImageProcessor
					.getImagen(tabla, num, sec);

			if (tabla.equals("TIMAGENES") && imagen == null) {
				imagen = createImage(tabla, num, sec, tipo);
			}

			if (imagen == null) {
				throw new TorravioException("FIT013",
						"IMAGEN NO ENCONTRADA Y NO SE PUDO CREAR");
			}

			// From here on, num is the stored image's own code: a page found under root code 500
			// whose own code is 507 is saved and named as "507".
			num = String.valueOf(imagen.getPk().getCimagen());

			/* OBTENER LA IMAGEN (BYTE[], BASE64) */

			if(imgObject instanceof byte[]){
				imgBytes = (byte[]) imgObject;
			}else if(imgObject instanceof String){
                imgBytes = Base64.decodeBase64((String) imgObject);	
			}

			// The content type and extension are detected from the bytes; a TIPOARCHIVO sent in
			// the record takes precedence over the detected extension.
			String contentType = FileHelper.getContentType(imgBytes);

			String extension = FileHelper.getExtension(imgBytes);

			archivo = archivo == null ? extension : archivo;

			imagen.setImagen(new BlobImpl(imgBytes));
			imagen.setCoficina(detail.getOriginOffice());
			imagen.setCsucursal(detail.getOriginBranch());
			imagen.setCpersona_compania(detail.getCompany());
			imagen.setTamanio(imgBytes!=null?imgBytes.length:0);
			imagen.setNombrearchivo(contentType);
			imagen.setTipoarchivo(archivo);
			imagen.setFcaptura(ApplicationDates.getInstance().getDataBaseDate());
			imagen.setCusuario_modifica(detail.getUser());

			// The database row is saved before the file copy is written, under the same name
			// ImageProcessor.process later writes to.
			Helper.saveOrUpdate(imagen);

			record.findFieldByName("CIMAGEN").setValue(num);

			String src=ImageProcessor.getPath(num,sec,tabla);
			try (FileOutputStream fout=new FileOutputStream(src)) {
				fout.write(imgBytes);
			}

			// Runs once per record, after CIMAGEN has been updated, so each dependent record gets
			// the code of its own image.
			setCimagen(detail, record, imagen, table);
		}

	}

	/**
	 * @param detail
	 * @return
	 */
	private Object getIIMImage(Detail detail) {
		Object imgObject;
		// Returns null when the request has no IIM field or its value is null, which makes
		// insertImage skip the record.
		Field imgField = detail.findFieldByName("IIM");			
		imgObject=null;
		if(imgField!=null && imgField.getValue()!=null){
			imgObject = imgField.getValue();	
		}
		return imgObject;
	}

	/**
	 * @param pDetail
	 * @param pR
	 * @param pImage
	 * @param pTable
	 */
	private void setCimagen(Detail pDetail,Record pR,Timage pImage,Table pTable) {
		
		// For each dependency of the image table, the record with the same number in the source
		// table gets the image code in the field named by getFrom().
		for(Dependence dep:pTable.getDependencies()){
			Table targetTable=pDetail.findTableByAlias(dep.getFromAlias());
			Record targetRecord=targetTable.findRecordByNumber(pR
					.getNumber());
			
			targetRecord.findFieldByName(dep.getFrom()).setValue(pImage.getPk().getCimagen());	
			
		}
	}

	/**
	 * @param tabla
	 * @param num
	 * @param sec
	 * @return
	 * @throws Exception
	 */
	private Timage createImage(final String tabla, final String num,
			final Integer sec, String tipoImagen) throws Exception {
		Long cimagen_raiz = null;

		// A page above 0 needs an existing root page 0 under num, and it takes over the root's
		// type and code; a root page instead gets its own new code as its root.
		if (sec > 0) {
			Timage raiz = ImageProcessor.getImagen(tabla, num, 0);
			if (raiz == null) {
				throw new TorravioException("FIT010",
						"IMAGEN RAIZ NO ENCONTRADA");
			}
			tipoImagen = raiz.getCtipoimagen();
			cimagen_raiz = raiz.getPk().getCimagen();
		}

		Timageid id = new Timageid(Helper
				.nextLongValue("SIMAGEN"));

		// The Timageid row is saved first to reserve the new code before the Timage that uses it
		// is built.
		Helper.saveOrUpdate(id);

		TimageKey key = new TimageKey(id.getPk(),
				ApplicationDates.getDefaultExpiryTimestamp());
		
		Timage imagen = new Timage(key,ApplicationDates.getInstance().getDataBaseTimestamp(),tipoImagen,0);

		imagen.setCimagen_raiz(cimagen_raiz == null ? id.getPk() : cimagen_raiz);
		imagen.setNumeropagina(sec);

		return imagen;
	}

}
