package com.torravio.processor.bijection;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.TransportBean;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.AbstractExpire;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.sql.Blob;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.WrapDynaBean;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.soap.encoding.soapenc.Base64;
import org.hibernate.HibernateException;
import org.hibernate.Session;

public class DetailFiller {
    /**
     * When true, getFromDB fills the key but skips the database lookup and returns the bean built
     * from the record.
     */
    protected static boolean isTest = false;

    private DetailFiller() {
    }

    /**
     * Llena un bean desde el detalle (los atributos del bean deben estar
     * marcados con @In)
     * @param detail Detalle desde el cual leer los datos.
     * @param object Objeto a ser llenado con los datos.
     * @return El mismo detalle para ser utilizado posteriormente por otros
     *         creadores de beans.
     */
    public static Detail fromDetail(Detail detail, Object object) {
        Class<? extends Object> clase = object.getClass();
        // getDeclaredFields covers private fields too, which is why setAccessible is needed before
        // any get or set.
        for (Field field : clase.getDeclaredFields()) {
            field.setAccessible(true);
            In in = field.getAnnotation(In.class);
            if (in != null) {
                String alias = in.alias();
                String name = getName(in.name(), field);
                int record = in.record();
                try {
                    read(field, object, detail, alias, name, record);
                } catch (RequiredTorravioException ex) {
                    if (in.required())
                        throw ex;
                } catch (IllegalArgumentException ex) {
                    throw new TorravioException(ex);
                } catch (IllegalAccessException ex) {
                    throw new TorravioException(ex);
                }
            }
        }
        return detail;
    }

    /**
     * En el caso de que un atributo no sea anotado explicitamente, este debe
     * buscarse como campo de control en el detalle.
     * @param field Campo a llenar en el objeto.
     * @param object Objeto a llenar con valores.
     * @param detail Detalle con campos desde donde se pueden leer los valores.
     * @param alias Alias (puede estar vacio, o ser el nombre de la tabla a
     *        buscar el campo o criterio).
     * @param name Nombre del campo o criterio a buscar.
     * @param record Numero de registro (-1 equivale a criterio).
     * @throws IllegalAccessException El campo no se puede asignar al objeto.
     * @throws IllegalArgumentException El valor leido del detalle no coincide
     *         con el tipo de campo.
     */
    private static void read(
            Field field,
            Object object,
            Detail detail,
            String alias,
            String name,
            int record) throws IllegalAccessException, IllegalArgumentException {
        // The order of these checks matters. Typed containers (Detail, Table, List, Criterion,
        // Record, bean, Field) are checked first. For any other type, a blank alias means a
        // control field, record -1 means a criterion, and anything else means a field in a record.
        Class type = field.getType();
        // Si se quiere un detalle.
        if (Detail.class.isAssignableFrom(type)) {
            field.set(object, detail);
        }
        // Si se quiere una tabla.
        else if (Table.class.isAssignableFrom(type)) {
            // The default alias is the Java field name exactly as written, while the default name
            // is that name in upper case.
            alias = StringUtils.defaultIfEmpty(alias, field.getName());
            field.set(object, getTable(detail, alias));
        }
        // Si se quiere una lista de tipo T:
        // -objetos de tipo registro
        // -campos
        // -beans de transporte
        else if (List.class.isAssignableFrom(type)) {
            alias = StringUtils.defaultIfEmpty(alias, field.getName());
            // The List field must declare its element type, as in List<Foo>. A raw List fails this
            // cast with ClassCastException, which fromDetail does not catch.
            Class<?> subType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            field.set(object, getList(detail, alias, name, subType));
        }
        // Si se quiere un criterio.
        else if (Criterion.class.isAssignableFrom(type)) {
            field.set(object, getCriterion(detail, alias, name, false));
        }
        // Si se quiere un record.
        else if (Record.class.isAssignableFrom(type)) {
            alias = StringUtils.defaultIfEmpty(alias, field.getName());
            // Record -1, the @In default, means the first record, 0, for records and beans.
            record = (record == -1) ? 0 : record;
            field.set(object, getRecord(detail, alias, record));
        }
        // Si se quiere un JavaBean.
        else if (TransportBean.class.isAssignableFrom(type)) {
            alias = StringUtils.defaultIfEmpty(alias, field.getName());
            record = (record == -1) ? 0 : record;
            field.set(object, getBean(detail, alias, type, record));
        }
        // Si se quiere un campo.
        else if (com.torravio.dto.management.Field.class.isAssignableFrom(type)) {
            // A blank alias ignores record and reads a control field of the detail.
            if (StringUtils.isBlank(alias))
                field.set(object, getControl(detail, name));
            else {
                record = (record == -1) ? 0 : record;
                field.set(object, getField(detail, alias, name, record));
            }
        }
        // Si se quiere un valor de control sin conocer su tipo.
        else if (StringUtils.isBlank(alias)) {
            com.torravio.dto.management.Field control = getControl(detail, name);
            setValue(field, object, control.getValue());
        }
        // Si se quiere el valor de un criterio sin conocer su tipo.
        else if (record == -1) {
            Criterion criterion = getCriterion(detail, alias, name, false);
            setValue(field, object, criterion.getValue());
        }
        // Si se quiere el valor de un campo sin conocer su tipo.
        else {
            com.torravio.dto.management.Field valueField = getField(detail, alias, name, record);
            setValue(field, object, valueField.getValue());
        }
    }

    /**
     * Llena un detalle desde un bean (objeto con anotaciones @Out o @In).
     * @param detail Detalle a ser llenado.
     * @param object Objeto desde el cual obtener los valores.
     * @return El detalle llenado para ser utilizado posteriormente por otros
     *         llenadores de detalles.
     */
    public static Detail toDetail(Detail detail, Object object) {
        Class<? extends Object> clase = object.getClass();
        for (Field field : clase.getDeclaredFields()) {
            field.setAccessible(true);
            Out out = field.getAnnotation(Out.class);
            if (out != null) {
                // @Out values win. @In only fills the name and alias left empty, and the record
                // when @Out leaves it at -1.
                String name = out.name();
                String alias = out.alias();
                int record = out.record();
                In in = field.getAnnotation(In.class);
                if (in != null) {
                    name = StringUtils.defaultIfEmpty(name, in.name());
                    alias = StringUtils.defaultIfEmpty(alias, in.alias());
                    record = (record == -1) ? in.record() : record;
                }
                // The uppercase default is applied after merging, so @In's name still takes
                // precedence over the field name.
                name = getName(name, field);
                try {
                    write(field, alias, detail, object, record, name);
                } catch (IllegalArgumentException ex) {
                    throw new TorravioException(ex);
                } catch (IllegalAccessException ex) {
                    throw new TorravioException(ex);
                }
            }
        }
        return detail;
    }

    /**
     * Escribe el valor de un campo internamente.
     * @param field Campo a ser leido desde el objeto (se usa el nombre como
     *        criterio en caso de no haber alias).
     * @param alias Alias (puede estar vacio, o ser el nombre de la tabla donde
     *        se escribe el criterio o campo).
     * @param detail Detalle en el cual se deben escribir los valores (el detail
     *        debe estar lleno antes o tener definida la tabla de escritura).
     * @param object Objeto que tiene los campos a leer.
     * @param record Numero de registro (-1 equivale a un criterio).
     * @param name Nombre del campo o criterio a leer.
     * @throws IllegalAccessException El campo no se puede acceder.
     * @throws IllegalArgumentException El valor leido del objeto no coincide
     *         con el tipo de campo.
     */
    private static void write(
            Field field,
            String alias,
            Detail detail,
            Object object,
            int record,
            String name) throws IllegalAccessException, IllegalArgumentException {
        Class<?> type = field.getType();
        // Si se quiere un detalle.
        if (Detail.class.isAssignableFrom(type)) {
            throw new TorravioException("DF-DETOUT", "No se puede marcar detail con @Out: {0}",
                    new Object[] { field.getName() });
        }
        // Si se quiere una tabla.
        else if (Table.class.isAssignableFrom(type)) {
            alias = StringUtils.defaultIfEmpty(alias, field.getName());
            throw new TorravioException("DF-TBLOUT", "No se puede marcar una tabla con @Out: {0}",
                    new Object[] { alias });
        }
        // Si se devuelve una lista, se reemplazan los registros de la tabla
        // (solo se admiten beans de transporte o nulos).
        else if (List.class.isAssignableFrom(type)) {
            alias = StringUtils.defaultIfEmpty(alias, field.getName());
            // The list replaces the table's contents. Existing records are cleared and elements
            // are numbered from 0 in list order. A null element removes that record number, and a
            // null list fails when iterated.
            Table table = getTable(detail, alias);
            table.clearRecords();
            int i = 0;
            for (Object o : ((List<?>) field.get(object))) {
                createOrUpdateRecord(table, o, alias, i++);
            }
        }
        // Si se quiere un criterio.
        else if (Criterion.class.isAssignableFrom(type)) {
            throw new TorravioException("DF-CRIOUT", "No se puede marcar un criterio con @Out: {0}",
                    new Object[] { field.getName() });
        }
        // Si se quiere un record.
        else if (Record.class.isAssignableFrom(type)) {
            throw new TorravioException("DF-RECOUT", "No se puede marcar un record con @Out: {0}",
                    new Object[] { field.getName() });
        }
        // Si se quiere insertar un registro con un bean.
        else if (TransportBean.class.isAssignableFrom(type)) {
            TransportBean tb = (TransportBean) field.get(object);
            // A null bean leaves the detail untouched.
            if (tb != null) {
                alias = StringUtils.defaultIfEmpty(alias, field.getName());
                record = (record == -1) ? 0 : record;
                Table table = getTable(detail, alias);
                createOrUpdateRecord(table, tb, alias, record);
            }
        }
        // Si se quiere un campo.
        else if (com.torravio.dto.management.Field.class.isAssignableFrom(type)) {
            if (StringUtils.isBlank(alias))
                throw new TorravioException("DF-CTROUT", "No se puede marcar un campo de control con @Out: {0}",
                        new Object[] { field.getName() });
            record = (record == -1) ? 0 : record;
            throw new TorravioException("DF-CAMOUT", "No se puede marcar un campo con @Out: {0}[{1}]",
                    new Object[] { field.getName(), record });
        }
        // Si se quiere escribir un valor de control (crea uno en caso de no
        // existir).
        else if (StringUtils.isBlank(alias)) {
            // Missing controls are created, so writing a control never fails for lack of one.
            com.torravio.dto.management.Field control = getControl(detail, name, true);
            control.setValue(field.get(object));
        }
        // Si se quiere escribir un criterio (crea uno en caso de no existir)
        else if (record == -1) {
            // Missing criteria are added to the table, but the table itself must already exist.
            Criterion criterion = getCriterion(detail, alias, name, true);
            criterion.setValue(field.get(object));
        }
        // Si se quiere escribir un campo (error en caso de no existir el campo
        // en detail).
        else {
            // Unlike controls and criteria, the field must already exist in that record. Otherwise
            // a RequiredTorravioException reaches the caller of toDetail.
            com.torravio.dto.management.Field valueField = getField(detail, alias, name, record);
            valueField.setValue(field.get(object));
        }
    }

    /**
     * Obtiene el nombre a buscar, ya sea del campo o criterio (en caso de no
     * ser definido).
     * @param name Nombre del campo o criterio a buscar (puede estar vacio).
     * @param field Campo a utilizar como valor por defecto para el nombre.
     * @return El nombre a utilizar en la busqueda.
     */
    private static String getName(String name, Field field) {
        // For example, a field named cuenta with no explicit name is looked up as CUENTA.
        return StringUtils.defaultIfEmpty(name, field.getName().toUpperCase());
    }

    /**
     * Obtiene una tabla en el detalle por su alias.
     * @param detail Detalle donde buscar la tabla.
     * @param alias Alias de la tabla (no puede estar en blanco).
     * @return La tabla en el detalle.
     * @throws RequiredTorravioException No encontro la tabla en el detalle.
     */
    private static Table getTable(Detail detail, String alias) {
        Table table = detail.findTableByAlias(alias);
        if (table == null)
            throw new RequiredTorravioException("DF-TBL", "Tabla no encontrada: {0}", alias);
        return table;
    }

    /**
     * Obtiene un criterio en el detalle.
     * @param detail Detalle donde debe estar el criterio.
     * @param alias Alias de la tabla que contiene el criterio.
     * @param name Nombre del criterio a buscar.
     * @param create Si no existe el criterio lo crea en vez de errar.
     * @return El criterio.
     * @throws RequiredTorravioException La tabla o el criterio no se encontro.
     */
    private static Criterion getCriterion(Detail detail, String alias, String name, boolean create) {
        Table table = getTable(detail, alias);
        Criterion criterion = getCriterion(detail, table, name, alias);
        if (criterion == null) {
            if (!create)
                throw new RequiredTorravioException("DF-CRI", "Criterio no encontrado: {0}", alias);
            // The criterion is created with a null value; the caller sets the value right after.
            criterion = new Criterion(alias, name, null);
            table.addCriterion(criterion);
        }
        return criterion;
    }

    /**
     * Segun el tipo de consulta al usuario (Detail.type) busca un criterio
     * genericamente (quitando el nombre de tabla en la consulta clasica).
     * @param detail Detail donde buscar el criterio.
     * @param table Tabla a buscar.
     * @param name Nombre del criterio.
     * @param alias Alias de la tabla a buscar en caso de ser consulta clasica.
     * @return Criterio encontrado o <code>null</code> si no esta.
     */
    protected static Criterion getCriterion(Detail detail, Table table, String name, String alias) {
        // With a blank detail type, criteria are matched by name only. Otherwise both table alias
        // and name must match.
        if (StringUtils.isBlank(detail.getType()))
            return table.findCriterionByName(name);
        return table.findCriterionByAlias(alias, name);
    }

    /**
     * Obtiene un record de una tabla en el detalle por su numero.
     * @param detail Detalle donde buscar el record.
     * @param alias Alias de la tabla donde busca el record (no puede estar en
     *        blanco).
     * @param recordNumber Numero del record a buscar.
     * @return Record de la tabla en el detalle.
     * @throws RequiredTorravioException No se encontro el record en la tabla.
     */
    private static Record getRecord(Detail detail, String alias, int recordNumber) {
        Record record = getTable(detail, alias).findRecordByNumber(recordNumber);
        if (record == null)
            throw new RequiredTorravioException("DF-REC", "Record no encontrado: {0}[{1}]", alias, recordNumber);
        return record;
    }

    /**
     * Obtiene un campo en el detalle.
     * @param detail Detalle donde esta el campo.
     * @param alias Alias de la tabla que contiene el campo.
     * @param name Nombre del campo a buscar.
     * @param recordNumber Numero de registro donde esta el campo.
     * @return Campo del detalle.
     * @throws RequiredTorravioException No se encontro el campo.
     */
    private static com.torravio.dto.management.Field getField(Detail detail, String alias, String name,
            int recordNumber) {
        return getField(detail, getRecord(detail, alias, recordNumber), alias, name);
    }

    /**
     * Busca un campo en un registro de una tabla del detalle.
     * @param detail Detalle donde buscar el campo.
     * @param record Registro donde buscar el campo.
     * @param alias Alias de la tabla a la que pertenece el registro.
     * @param name Nombre del campo a buscar.
     * @return Campo encontrado en el detalle.
     * @throws RequiredTorravioException Campo no encontrado.
     */
    private static com.torravio.dto.management.Field getField(Detail detail, Record record, String alias,
            String name) {
        com.torravio.dto.management.Field field = findField(detail, record, alias, name);
        if (field == null)
            throw new RequiredTorravioException("DF-CAM", "Campo no encontrado: {0}.{1}[{2}]", alias, name, record
                    .getNumber());
        return field;
    }

    /**
     * Segun el tipo de consulta al usuario (Detail.type) busca un campo en un
     * registro genericamente (quitando el nombre de tabla en la consulta
     * clasica).
     * @param detail Detail donde buscar el campo.
     * @param record Record donde buscar el campo.
     * @param alias Alias de la tabla a buscar en caso de ser consulta clasica.
     * @param name Nombre del campo.
     * @return Campo encontrado o <code>null</code> si no esta.
     */
    protected static com.torravio.dto.management.Field findField(Detail detail, Record record, String alias,
            String name) {
        // Same rule as for criteria: a blank detail type matches by name only, otherwise by alias
        // and name.
        if (StringUtils.isBlank(detail.getType()))
            return record.findFieldByName(name);
        return record.findFieldByAlias(alias, name);
    }

    /**
     * Obtiene un campo de control.
     * @param detail Detalle donde debe estar el campo de control.
     * @param name Nombre del campo de control.
     * @return Campo de control asociado al nombre.
     * @throws RequiredTorravioException El campo de control no existe.
     */
    private static com.torravio.dto.management.Field getControl(Detail detail, String name) {
        return getControl(detail, name, false);
    }

    /**
     * Obtiene un campo de control (si create es <code>True</code>, crea el
     * campo si es inexistente).
     * @param detail Detalle donde debe estar el campo de control.
     * @param name Nombre del campo de control.
     * @param create Si no existe el control lo crea en vez de error.
     * @return Campo de control asociado al nombre.
     * @throws RequiredTorravioException El campo de control no existe.
     */
    private static com.torravio.dto.management.Field getControl(Detail detail, String name, boolean create) {
        com.torravio.dto.management.Field control;
        // The null check below still applies to the create path.
        if (create)
            control = detail.findFieldByNameCreate(name);
        else
            control = detail.findFieldByName(name);
        if (control == null)
            throw new RequiredTorravioException("DF-CTR", "Campo de control no encontrado: {0}", name);
        return control;
    }

    /**
     * Obtiene una lista de objetos de una tabla en el detalle.
     * @param detail Detalle donde buscar.
     * @param alias Alias de la tabla.
     * @param name (opcional) Nombre del campo a ser leido.
     * @param type Tipo de los elementos a crear con cada uno de los registros.
     * @return Lista de objetos con los valores de la tabla.
     */
    private static <T> List<T> getList(Detail detail, String alias, String name, Class<T> type) {
        Table table = getTable(detail, alias);
        List<T> list = new LinkedList<T>();
        // One element per record, in the order returned by getRecords. An empty table gives an
        // empty list.
        for (Record record : table.getRecords()) {
            if (Record.class.isAssignableFrom(type)) {
                list.add((T) record);
            } else if (TransportBean.class.isAssignableFrom(type)) {
                list.add((T) getBean(detail, record, alias, (Class) type));
            } else if (com.torravio.dto.management.Field.class.isAssignableFrom(type)) {
                list.add((T) getField(detail, record, alias, name));
            } else {
                // Plain values are converted with ConvertUtils. For example, a List<Integer> named
                // montos reads field MONTOS of each record, and "12" becomes 12.
                list.add((T) ConvertUtils.convert(getField(detail, record, alias, name).getValue(), type));
            }
        }
        return list;
    }

    /**
     * Crea un JavaBean desde un registro del detail.
     * @param detail Detalle desde el cual obtener el registro.
     * @param alias Alias de la tabla donde se encuentra el registro.
     * @param type Tipo de dato del JavaBean a crear.
     * @param record Numero del registro a leer para obtener los datos.
     * @return El JavaBean creado con los datos del detalle.
     */
    private static <T extends TransportBean> T getBean(Detail detail, String alias, Class<T> type, int record) {
        return getBean(detail, getRecord(detail, alias, record), alias, type);
    }

    /**
     * Crea un JavaBean desde un registro del detail (los campos de detail
     * cambian los atributos con el mismo nombre).
     * @param detail Detalle desde el cual se llenaran los atributos.
     * @param record Record fuente de los atributos.
     * @param alias Alias de la tabla que debe tener el record.
     * @param type Tipo del JavaBean a crear.
     * @return Instancia del JavaBean con los valores del detalle.
     * @throws RequiredTorravioException Error en validaciones de objeto.
     */
    private static <T extends TransportBean> T getBean(Detail detail, Record record, String alias, Class<T> type) {
        try {
            // The type needs an accessible no-argument constructor. That first instance is only
            // used to call createInstance.
            T o = (T) type.newInstance().createInstance();
            DynaBean bean = new WrapDynaBean(o);
            o = getFromDB(o, bean, detail, record, alias, type);
            if (o != null)
                bean = new WrapDynaBean(o);
            // Each bean property whose uppercase name matches a record field is overwritten with
            // the converted value. Properties with no matching field keep their value.
            for (DynaProperty dp : bean.getDynaClass().getDynaProperties()) {
                String name = dp.getName().toUpperCase();
                com.torravio.dto.management.Field field = findField(detail, record, alias, name);
                if (field != null) {
                    Object value = field.getValue();
                    bean.set(dp.getName(), ConvertUtils.convert(value, dp.getType()));
                }
            }
            return o;
        } catch (RequiredTorravioException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new TorravioException(ex);
        }
    }

    /**
     * Si el bean tiene una clave primaria con vigencia, la llena con los campos
     * del registro (FHASTA toma la fecha de expiracion por defecto) y carga el
     * bean desde la base de datos.
     */
    protected static <T extends TransportBean> T getFromDB(T o, DynaBean bean, Detail detail, Record record,
            String alias, Class<T> type) throws HibernateException, RequiredTorravioException, SecurityException {
        Serializable pk = (Serializable) bean.get("pk");
        // Only beans whose "pk" property is an AbstractExpire are keyed and loaded from the
        // database. Other beans are filled from the record alone.
        if (!(pk instanceof AbstractExpire))
            return o;
        DynaBean pkbean = new WrapDynaBean(pk);
        for (DynaProperty dp : pkbean.getDynaClass().getDynaProperties()) {
            String name = dp.getName().toUpperCase();
            try {
                // Only key properties with a public constant PK_<NAME> on the key class take part.
                // For example, property fhasta needs PK_FHASTA.
                pk.getClass().getField("PK_" + name);
            } catch (NoSuchFieldException e) {
                continue;
            }
            com.torravio.dto.management.Field field = findField(detail, record, alias, name);
            Object value;
            if (field == null) {
                // FHASTA alone may be absent and then takes the default expiry timestamp. Any
                // other missing key part fails.
                if (!name.equals("FHASTA"))
                    throw new RequiredTorravioException("DF-BEAN",
                            "No se pudo obtener el bean, pk incompleto: {0} [{1}] -{2}", type.getSimpleName(), record
                                    .getNumber(), name);
                value = ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;
            } else
                value = field.getValue();
            pkbean.set(dp.getName(), ConvertUtils.convert(value, dp.getType()));
        }
        if (isTest)
            return o;
        Session session = Helper.getSession();
        // session.get returns null when no row has this key.
        T t = (T) session.get(type, pk);
        // Evicting detaches the loaded bean, so later changes to it are not flushed by the
        // session.
        session.evict(t);
        return t;
    }

    /**
     * Llena un registro de una tabla con un bean, o lo elimina si el objeto es
     * nulo.
     * @param table Tabla donde esta el registro.
     * @param o Objeto con los datos del registro.
     * @param alias Alias de la tabla (para registro de errores).
     * @param recordNumber Numero de registro a llenar o eliminar.
     */
    private static void createOrUpdateRecord(Table table, Object o, String alias, int recordNumber) {
        // Lists written with @Out may hold only TransportBean instances or nulls.
        if (o instanceof Record)
            throw new TorravioException("DF-RECOUT", "No se puede marcar un record con @Out: {0}[{1}]",
                    new Object[] { alias, recordNumber });
        if (o instanceof com.torravio.dto.management.Field)
            throw new TorravioException("DF-CAMOUT", "No se puede marcar un campo con @Out: {0}.{1}[{2}]",
                    new Object[] { alias, ((com.torravio.dto.management.Field) o).getName(), recordNumber });
        if (o instanceof TransportBean)
            fillRecord(table.findRecordByNumber(recordNumber), o, alias);
        else if (o == null)
            table.removeRecordByNumber(recordNumber);
        else
            throw new RequiredTorravioException("DT-BEANOUT", "No se puede devolver un objeto del tipo {0} en un registro.", o
                    .getClass());

    }

    /**
     * Llena un registro con los datos del JavaBean.
     * @param record Registro a llenar.
     * @param o JavaBean a volcar.
     * @param alias Alias de la tabla a la cual pertenece el registro.
     */
    private static void fillRecord(Record record, Object o, String alias) {
        DynaBean bean = new WrapDynaBean(o);
        for (DynaProperty dp : bean.getDynaClass().getDynaProperties()) {
            Object value = bean.get(dp.getName());
            // An expiring key is flattened, so its parts are written as fields of the same record.
            if (dp.getName().equals("pk") && value instanceof AbstractExpire)
                fillRecord(record, value, alias);
            else {
                try {
                    // A Blob is sent as a Base64 string. If reading it fails, a warning is logged
                    // and the Blob itself is written.
                    if (value instanceof Blob) {
                        Blob blobValue = (Blob) value;
                        try (InputStream in = blobValue.getBinaryStream()) {
                            value = Base64.encode(IOUtils.toByteArray(in));
                        }
                    }
                } catch (Exception e) {
                    TorravioLogger.getLogger().warn("No se pudo transformar un valor en BLOB a Base64", e);
                }
                String name = dp.getName().toUpperCase();
                // A property is written only if the bean class has a public field with its
                // uppercase name. For example, property monto needs a public field MONTO.
                try {
                    o.getClass().getField(name);
                } catch (NoSuchFieldException e) {
                    continue;
                }
                record.findFieldByExample(new com.torravio.dto.management.Field(alias, name, "")).setValue(value);
            }
        }
    }

    /**
     * Asigna un valor al atributo del objeto convirtiendolo a su tipo.
     */
    private static void setValue(Field field, Object object, Object value) throws IllegalAccessException {
        Class<?> type = field.getType();
        String valueString = String.valueOf(value);
        // Booleans are true for "1" or "true" in any case, and false for anything else, including
        // null.
        if (boolean.class.isAssignableFrom(type))
            field.setBoolean(object, "1".equals(value) || Boolean.valueOf(valueString));
        else if (double.class.isAssignableFrom(type))
            field.setDouble(object, Double.parseDouble(valueString));
        else if (float.class.isAssignableFrom(type))
            field.setFloat(object, Float.parseFloat(valueString));
        else if (int.class.isAssignableFrom(type))
            field.setInt(object, Integer.parseInt(valueString));
        else if (long.class.isAssignableFrom(type))
            field.setLong(object, Long.parseLong(valueString));
        else if (short.class.isAssignableFrom(type))
            field.setShort(object, Short.parseShort(valueString));
        else
            field.set(object, BeanManager.convertObject(value, type));
    }
}
