CREATE TABLE IF NOT EXISTS scrap_name (
  id_scrap varchar(20) NOT NULL,
  scrap_name varchar(255) NOT NULL,
  created_at datetime NOT NULL,
  PRIMARY KEY (id_scrap)
);

CREATE TABLE IF NOT EXISTS scrap_detail (
  id_scrap varchar(20) NOT NULL,
  id_product varchar(30) NOT NULL,
  title text,
  description longtext,
  foto1 text,
  foto2 text,
  foto3 text,
  foto4 text,
  foto5 text,
  link_video text,
  kondisi varchar(20),
  stock int,
  harga bigint,
  rate varchar(20),
  harga_asli bigint
);
