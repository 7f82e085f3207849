/*
 * Stores images sent in TIMAGENES tables as InsertImageProcessor does, but the IMAGEN field is
 * required, it is emptied after reading, and no file copy is written. obtainFields loads the
 * current record's num, sec and tipo into instance fields that insertImage and saveImage then
 * read, so obtainFields must run first for each record. Each saved image gets the name "FIT" plus
 * its code and the type "JPG", and verifyDependencies writes the code into CIMAGEN fields of
 * records in tables that depend on the image table.
 */
package com.torravio.processor.images;

import com.torravio.common.ApplicationDates;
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

import java.util.Collection;
import java.util.LinkedList;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.hibernate.lob.BlobImpl;

public class InsertImageProcessorAccount implements Processor {


	/**
	 * Holds the CIMAGEN value read from the record, and after lookup or creation holds the stored
	 * image's code; saveImage builds the file name from it.
	 */
	private String num;
	private String tipo;
	private Integer sec;
	
	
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
	 * @param pTable
	 * @param pDetail
	 * @throws Exception
	 */
	private void insertImage(Table pTable, Detail pDetail) throws Exception {

		pTable.setSpecial(true);
		pTable.setReadonly(true);
		dependencias(pDetail, pTable);
		String tabla = "TIMAGENES";

		Object imgObject;
		for(Record record :pTable.getRecords()){	
			
			// Sets num, sec and tipo for this record before the lookup below uses them.
			imgObject = obtainFields(record);
			String img = null;
			byte[] imgBytes=null;
			if(imgObject==null){
				continue;
			}else{
				if(imgObject instanceof byte[] && ((byte[]) imgObject).length<1){
					continue;
				}
			}
			// A blank num creates a new image; otherwise the general branch of getImagen finds the
			// image by root code and page.
			Timage imagen = StringUtils.isBlank(num) ? null : ImageProcessor.getImagen(tabla, num, sec);
			if (tabla.equals("TIMAGENES") && imagen == null) {
				imagen = createImage(tabla, num, sec, tipo);
			}

			if (imagen == null) {throw new TorravioException("FIT013","IMAGEN NO ENCONTRADA Y NO SE PUDO CREAR");}
	
			// Replaced before saveImage, so the stored name becomes, for example, "FIT507" for
			// code 507.
			num = String.valueOf(imagen.getPk().getCimagen());
			
			imgBytes = obtainBytes(imgBytes, imgObject, img);
			
			saveImage(imagen,imgBytes, pDetail);
			
			record.findFieldByName("CIMAGEN").setValue(num);
			
			verifyDependencies(pDetail, imagen, pTable, record.getNumber());

	    }			
	
	}

	/**
	 * @param imgBytes
	 * @param imgObject
	 * @param img
	 * @return
	 */
	private byte[] obtainBytes(byte[] imgBytes, Object imgObject, String img) {
		// Byte arrays are used as they are and strings are Base64-decoded; for any other type the
		// passed-in imgBytes, null here, is returned.
		if(imgObject instanceof byte[]){
			imgBytes = (byte[]) imgObject;
		}else if(imgObject instanceof String){
			img = (String) imgObject;
            imgBytes = Base64.decodeBase64(img);	
		}
		return imgBytes;
	}

	/**
	 * @param record
	 * @return
	 */	
	private Object obtainFields(Record record) {
		Object imgObject;
		Field fcimagen = record.findFieldByName("CIMAGEN");
		if (fcimagen == null) {throw new TorravioException("FIT012","SE REQUIERE UN CIMAGEN");}
		num = fcimagen.getStringValue();
		sec = record.findFieldByNameCreate("NUMEROPAGINA").getIntegerValue();
		sec = sec != null ? sec : 0;
		imgObject = record.findFieldByName("IMAGEN").getValue();
		// After the value is read, both the value and the old value are set to "", so the record
		// no longer holds the image content.
		record.findFieldByName("IMAGEN").setValue("");
		record.findFieldByName("IMAGEN").setOldValue("");
	
		
		tipo = record.findFieldByNameCreate("CTIPOIMAGEN").getStringValue();
		tipo = tipo != null ? tipo : "T";
		return imgObject;
	}

	/**
	 * @param imagen
	 * @param imgBytes
	 * @param detail
	 * @throws Exception
	 */
	private void saveImage(Timage imagen,byte[] imgBytes, Detail detail) throws Exception {
				
		imagen.setImagen(new BlobImpl(imgBytes));
		imagen.setNombrearchivo("FIT"+num);
		imagen.setCoficina(detail.getOriginOffice());
		imagen.setCsucursal(detail.getOriginBranch());
		imagen.setCpersona_compania(detail.getCompany());
		imagen.setTamanio(imgBytes!=null?imgBytes.length:0);
		// The type is always stored as "JPG", whatever format the bytes contain.
		imagen.setTipoarchivo("JPG");
		imagen.setFcaptura(ApplicationDates.getInstance().getDataBaseDate());
		imagen.setCusuario_modifica(detail.getUser());

		Helper.saveOrUpdate(imagen);

	}

	/**
	 * @param pDetail
	 * @param imagen
	 * @param pTable
	 * @param recordNumber
	 */
		private void verifyDependencies(Detail pDetail, Timage imagen,
				Table pTable, Integer recordNumber) {
			//** Este método servira para verificar las dependencias de cimagen del la tabla y recuperar el record de las tablas
			for(Table tabla : pDetail.getTables()){
				boolean hasDependency = false;
				for(Dependence dep: tabla.getDependencies()){
					// A dependency matches when its lowercased source alias equals the image
					// table's alias and its target is CIMAGEN in any case: alias "img" matches
					// source "IMG", but alias "Img" never matches.
					if(dep.getFromAlias().toLowerCase().compareTo(pTable.getAlias()) == 0 && dep.getTo().toUpperCase().compareTo("CIMAGEN") == 0){
						hasDependency = true;
					}
				}
				// Called for every table; when hasDependency is false it changes nothing.
				setCimagen(imagen, recordNumber, hasDependency, tabla);
			}
		}

		/**
		 * @param imagen
		 * @param recordNumber
		 * @param hasDependency
		 * @param tabla
		 */
		private void setCimagen(Timage imagen, Integer recordNumber,
				boolean hasDependency, Table tabla) {
			// Sets every field named CIMAGEN, in any case, in the records whose number equals the
			// processed record's number.
			for(Record rec: tabla.getRecords()){
				for(Field field: rec.getFields()){
					if(field.getName().equalsIgnoreCase("CIMAGEN")){
						if(hasDependency){
							if(rec.getNumber().equals(recordNumber)){
								field.setValue(imagen.getPk().getCimagen());
							}
						}
					}
				}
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
